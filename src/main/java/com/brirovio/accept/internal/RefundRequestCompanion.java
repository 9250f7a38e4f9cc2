/*
 * Returns the shared RefundRequestSerializer instance as the serializer for RefundRequest.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class RefundRequestCompanion {
    public final KSerializer<RefundRequest> serializer() {
        return RefundRequestSerializer.INSTANCE;
    }
}
