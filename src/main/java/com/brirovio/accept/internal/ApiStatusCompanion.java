/*
 * Returns the shared ApiStatusSerializer instance as the serializer for ApiStatus.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class ApiStatusCompanion {
    public final KSerializer<ApiStatus> serializer() {
        return ApiStatusSerializer.INSTANCE;
    }
}
