/*
 * Supplies the shared TransactionStatusSerializer instance as the KSerializer for
 * PaymentCryptoDetailsResponse.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class PaymentCryptoDetailsResponseCompanion {
    public final KSerializer<PaymentCryptoDetailsResponse> serializer() {
        return TransactionStatusSerializer.INSTANCE;
    }
}
