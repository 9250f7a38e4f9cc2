/*
 * Returns the shared DeviceIdPayloadSerializer singleton as the serializer for
 * SdkDeviceMigrateRequest.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class DeviceIdPayloadSerializers {
    public final KSerializer<SdkDeviceMigrateRequest> serializer() {
        return DeviceIdPayloadSerializer.INSTANCE;
    }
}
