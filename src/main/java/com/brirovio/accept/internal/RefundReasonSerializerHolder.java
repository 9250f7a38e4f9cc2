package com.brirovio.accept.internal;

public final class RefundReasonSerializerHolder {
    /**
     * Always hands back the single shared RefundReasonSerializer instance.
     */
    public final kotlinx.serialization.KSerializer<com.brirovio.accept.internal.RefundReasonCode> serializer() {
        return com.brirovio.accept.internal.RefundReasonSerializer.INSTANCE;
    }
}
