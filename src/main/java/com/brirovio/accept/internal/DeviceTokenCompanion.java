package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

/**
 * Returns the shared DeviceTokenSerializer singleton used for SdkAuthInitResponse.
 */
public final class DeviceTokenCompanion {
    public final KSerializer<SdkAuthInitResponse> serializer() {
        return DeviceTokenSerializer.INSTANCE;
    }
}
