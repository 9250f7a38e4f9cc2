/*
 * Returns the shared PaymentStatusSerializer singleton as the KSerializer typed for
 * CancelPaymentResponse.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class CancelPaymentSerializerAccessor {
    public final KSerializer<CancelPaymentResponse> serializer() {
        return PaymentStatusSerializer.INSTANCE;
    }
}
