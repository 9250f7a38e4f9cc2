/*
 * Defines the serializable body for an SDK payment-create request. It carries coordinates as
 * strings, location and currency identifiers, the settlement amount, the payment method, and an
 * optional terminal and token. The UUID, currency and method fields are contextual, so the
 * serializers module in use must supply serializers for them.
 */
package com.brirovio.accept.internal

import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for creating a payment through the SDK.
 */
@Serializable
@SerialName("tbe4a601814d1")
public data class SdkPaymentCreatePostRequest(
    public val latitude: String,
    public val longitude: String,
    @Contextual public val locationId: UUID,
    @Contextual
    public val requestedCurrencyId: Currency,
    public val settlementAmount: String,
    @Contextual
    public val settlementCurrencyId: Currency,
    @Contextual
    public val paymentMethodId: PaymentMethod,
    public val terminalId: String? = null,
    public val paymentToken: String? = null,
) {
    /**
     * Fixes the payment method to Card and the terminal id to null, and passes the token straight
     * through.
     */
    internal constructor(
        latitude: String,
        longitude: String,
        locationId: UUID,
        requestedCurrencyId: Currency,
        settlementAmount: String,
        settlementCurrencyId: Currency,
        paymentToken: String?,
    ) : this(latitude, longitude, locationId, requestedCurrencyId, settlementAmount, settlementCurrencyId, PaymentMethod.Card, null, paymentToken)
}
