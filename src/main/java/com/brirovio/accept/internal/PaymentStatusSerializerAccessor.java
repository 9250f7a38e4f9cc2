/*
 * Returns the shared PaymentStatusSerializer2 singleton as the KSerializer typed for
 * PaymentStatus2.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class PaymentStatusSerializerAccessor {
    public final KSerializer<PaymentStatus2> serializer() {
        return PaymentStatusSerializer2.INSTANCE;
    }
}
