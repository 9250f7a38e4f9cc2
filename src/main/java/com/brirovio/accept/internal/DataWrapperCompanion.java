/*
 * Returns the shared DataWrapperSerializer instance as the serializer for
 * SdkOnboardingProfileGetResponse values.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class DataWrapperCompanion {
    public final KSerializer<SdkOnboardingProfileGetResponse> serializer() {
        return DataWrapperSerializer.INSTANCE;
    }
}
