package com.brirovio.accept.internal

import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Full payment-status response. [paymentId] and [terminalId] are serialized
 * through a contextual serializer.
 */
@Serializable
@SerialName("t48763e2161bc")
internal data class SdkPaymentStatusGetResponse(
    @Contextual
    val paymentId: UUID,
    val paymentToken: String,
    @Contextual
    val terminalId: UUID,
    @Contextual
    val statusId: PaymentStatus2,
    @Contextual
    val paymentMethodId: PaymentMethod,
    val requestedAmount: String,
    @Contextual
    val requestedCurrencyId: Currency,
    val settlementAmount: String,
    @Contextual
    val settlementCurrencyId: Currency,
    val fxRate: Double,
    val createdAt: String,
    val merchantDetails: MerchantDetailsResponse,
    val refunds: List<SdkPaymentStatusGetResponseRefund>,
    val receiptUrl: String,
    val referenceInfo: String? = null,
    val processedAt: String? = null,
    val chargedAt: String? = null,
    val cardDetails: PaymentCardDetails? = null,
    val bankDetails: PaymentStatusBankDetails? = null,
    val cryptoDetails: SdkPaymentStatusGetResponseCryptoDetails? = null
)
