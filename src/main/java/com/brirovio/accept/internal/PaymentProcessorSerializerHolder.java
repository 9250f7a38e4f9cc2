package com.brirovio.accept.internal;

public final class PaymentProcessorSerializerHolder {
    /**
     * Always hands back the single shared PaymentProcessorSerializer instance.
     */
    public final kotlinx.serialization.KSerializer<com.brirovio.accept.internal.PaymentProcessor> serializer() {
        return com.brirovio.accept.internal.PaymentProcessorSerializer.INSTANCE;
    }
}
