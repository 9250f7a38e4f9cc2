/*
 * Returns the shared ResponseCodeSerializer singleton as the serializer for PaymentMethod values.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class PaymentMethodSerializers {
    public final KSerializer<PaymentMethod> serializer() {
        return ResponseCodeSerializer.INSTANCE;
    }
}
