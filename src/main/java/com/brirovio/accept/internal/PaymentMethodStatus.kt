package com.brirovio.accept.internal

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One payment method's entry in the onboarding status (the wire names of OnboardingStatusPayloadSerializer). */
@Serializable
@SerialName("t419ddcfad95a")
data class PaymentMethodStatus(
    @Contextual val method: PaymentMethod,
    @Contextual val processor: PaymentProcessor,
    val onboarded: Boolean,
    val allowed: Boolean,
    val ready: Boolean,
    @Contextual val reason: IntCodeEnum?,
    val submitted: Boolean,
    @Contextual val status: ActionDto?,
)
