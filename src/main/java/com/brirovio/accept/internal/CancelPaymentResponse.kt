/*
 * Serializable record of a payment UUID together with its PaymentStatus.
 */
package com.brirovio.accept.internal

import java.util.UUID

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("teb9796df154d")
public data class CancelPaymentResponse(@Contextual val paymentId: UUID, @Contextual val statusId: PaymentStatus)
