/*
 * Supplies the shared CodeResponseSerializer instance as the KSerializer for
 * HandoverGenerateResponse.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class HandoverGenerateResponseCompanion {
    public final KSerializer<HandoverGenerateResponse> serializer() {
        return CodeResponseSerializer.INSTANCE;
    }
}
