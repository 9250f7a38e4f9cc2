/*
 * Returns the shared DeviceSerializer instance whenever a serializer for SdkAuthInitRequest is
 * requested.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class SdkAuthInitRequestCompanion {
    public final KSerializer<SdkAuthInitRequest> serializer() {
        return DeviceSerializer.INSTANCE;
    }
}
