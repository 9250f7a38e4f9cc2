package com.brirovio.accept.internal

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Merchant config returned by the SDK config endpoint. */
@Serializable
@SerialName("t3309af2e009a")
internal data class SdkMerchantConfigGetResponse(
    @Contextual val preferredPaymentProcessor: PaymentProcessor,
    @Contextual val currency: Currency?,
    val availableCurrencies: List<@Contextual Currency>,
    val isTippingAllowed: Boolean,
    val tippingConfig: SdkMerchantConfigGetResponseTippingConfig? = null,
)
