/*
 * Hands out the single shared serializer used for ValidationFieldError values.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class ErrorDetailCompanion {

    public final KSerializer<ValidationFieldError> serializer() {
        return ErrorDetailSerializer.INSTANCE;
    }
}
