/*
 * Hands out the shared TokenRequestSerializer instance as the KSerializer for
 * DeviceMigrateResponse.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class DeviceMigrateResponseCompanion {
    public final KSerializer<DeviceMigrateResponse> serializer() {
        return TokenRequestSerializer.INSTANCE;
    }
}
