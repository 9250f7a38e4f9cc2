package com.brirovio.accept.internal

import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Refund payload returned by the payment status response. */
@Serializable
@SerialName("t13f5911fd5f8")
internal data class SdkPaymentStatusGetResponseRefund(
    @Contextual val refundId: UUID,
    val refundToken: String,
    @Contextual val statusId: PaymentStatus2,
    val requestedAmount: String,
    @Contextual val requestedCurrencyId: Currency,
    val settlementAmount: String,
    @Contextual val settlementCurrencyId: Currency,
    @Contextual val refundReasonId: RefundReasonCode,
    val createdAt: String,
    val processedAt: String? = null,
)
