package com.brirovio.accept.internal

import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response returned for a payment refund request.
 */
@Serializable
@SerialName("t3f94d885c87f")
internal data class SdkPaymentRefundPostResponse(
    @Contextual val refundId: UUID,
    val refundToken: String,
    @Contextual val statusId: PaymentStatus2,
    @Contextual val paymentMethodId: PaymentMethod,
    val requestedAmount: String,
    @Contextual val requestedCurrencyId: Currency,
    val settlementAmount: String,
    @Contextual val settlementCurrencyId: Currency,
    val fxRate: Double,
    @Contextual val refundReasonId: RefundReasonCode,
    val createdAt: String,
    val processorRefundId: String? = null,
    val processedAt: String? = null,
)
