/*
 * Returns the shared RefundSerializer2 instance as the serializer for refund post responses.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class ResponsePayloadCompanion {
    public final KSerializer<SdkPaymentRefundPostResponse> serializer() { return RefundSerializer2.INSTANCE; }
}
