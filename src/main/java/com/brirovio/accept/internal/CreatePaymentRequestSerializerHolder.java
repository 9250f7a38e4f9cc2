/*
 * Returns the shared CreatePaymentRequestSerializer instance, so callers get the
 * CreatePaymentRequest serializer without naming the serializer class.
 */
package com.brirovio.accept.internal;

public final class CreatePaymentRequestSerializerHolder {
    public final kotlinx.serialization.KSerializer<com.brirovio.accept.internal.CreatePaymentRequest> serializer() {
        return 
                   com.brirovio.accept.internal.CreatePaymentRequestSerializer.INSTANCE;
    }
}
