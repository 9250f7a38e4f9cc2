/*
 * Returns the shared PaymentRequestSerializer singleton as the KSerializer typed for
 * SdkConfigMinimumAmount.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class MinimumAmountSerializerAccessor {
    public final KSerializer<SdkConfigMinimumAmount> serializer() {
        return PaymentRequestSerializer.INSTANCE;
    }
}
