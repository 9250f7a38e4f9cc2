/*
 * Returns the shared OnboardingStateSerializer singleton as the KSerializer typed for
 * SdkOnboardingStatusGetResponse.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class OnboardingStatusSerializerAccessor {
    public final KSerializer<SdkOnboardingStatusGetResponse> serializer() {
        return OnboardingStateSerializer.INSTANCE;
    }
}
