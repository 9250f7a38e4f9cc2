/*
 * Returns the shared PaymentSerializer2 instance as the serializer for CreatePaymentResponse
 * values.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class CreatePaymentResponseCompanion {
    public final KSerializer<CreatePaymentResponse> serializer() {
        return PaymentSerializer2.INSTANCE;
    }
}
