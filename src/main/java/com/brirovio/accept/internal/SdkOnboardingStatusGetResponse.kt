/*
 * Serializable reply holding an onboarded flag and a list of per-payment-method statuses.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("t89c9e2ed3eb8")
public data class SdkOnboardingStatusGetResponse(
    val onboarded: Boolean,
    val paymentMethods: List<PaymentMethodStatus>,
)
