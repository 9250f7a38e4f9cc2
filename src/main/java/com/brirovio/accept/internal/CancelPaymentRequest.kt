/*
 * Serializable payload with an optional UUID and an optional token string. Both default to null,
 * so either can be left out, and the UUID needs a contextual serializer at runtime.
 */
package com.brirovio.accept.internal

import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable @SerialName("t5ab8783ee39d")
internal data class CancelPaymentRequest(
    @Contextual val paymentId: UUID? = null,
    val paymentToken: String? = null,
)
