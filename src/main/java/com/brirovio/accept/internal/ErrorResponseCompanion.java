/*
 * Supplies the single ErrorResponseSerializer instance as the KSerializer for
 * PublicExceptionPayload.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class ErrorResponseCompanion {
    public final KSerializer<PublicExceptionPayload> serializer() {
        return ErrorResponseSerializer.INSTANCE;
    }
}
