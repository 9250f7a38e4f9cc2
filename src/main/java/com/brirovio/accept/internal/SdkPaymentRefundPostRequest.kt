/*
 * Refund request body with a required reason code and optional source payment id or token, amount
 * and refund token; under the client's Json, null fields are left out.
 */
package com.brirovio.accept.internal

import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("t1900d9f2ad90")
@Serializable
data class SdkPaymentRefundPostRequest(
    @Contextual val refundReasonId: RefundReasonCode,
    @Contextual val sourcePaymentId: UUID? = null,
    val sourcePaymentToken: String? = null,
    val settlementAmount: Long? = null,
    val refundToken: String? = null,
)
