/*
 * Decodes a payment creation response; its @Contextual fields need serializers for UUID,
 * PaymentStatus, PaymentMethod and Currency to be registered.
 */
package com.brirovio.accept.internal

import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields without defaults must be present or decoding throws, while the nullable trailing fields
 * become null when absent.
 */
@Serializable
@SerialName("t2a7435c12ba9")
internal data class SdkPaymentCreatePostResponse(
    val paymentId: @Contextual UUID,
    val paymentToken: String,
    val statusId: @Contextual PaymentStatus,
    val locationToken: String,
    val terminalId: @Contextual UUID,
    val paymentMethodId: @Contextual PaymentMethod,
    val requestedAmount: String,
    val requestedCurrencyId: @Contextual Currency,
    val settlementAmount: String,
    val settlementCurrencyId: @Contextual Currency,
    val fxRate: Double,
    val createdAt: String,
    val receiptUrl: String,
    val stripeLocationId: String? = null,
    val stripePaymentIntentId: String? = null,
    val paymentQrCodeContent: String? = null,
    val referenceInfo: String? = null,
    val processedAt: String? = null,
    val processorTransactionSecret: String? = null
)
