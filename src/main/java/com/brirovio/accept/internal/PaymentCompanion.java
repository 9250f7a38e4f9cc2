/*
 * Hands out the shared PaymentSerializer instance as the serializer for
 * SdkPaymentStatusGetResponse values.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class PaymentCompanion {

    public PaymentCompanion() {
        super();
    }

    public final KSerializer<SdkPaymentStatusGetResponse> serializer() {
        return PaymentSerializer.INSTANCE;
    }
}
