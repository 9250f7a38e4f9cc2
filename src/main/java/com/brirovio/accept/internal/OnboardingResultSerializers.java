/*
 * Returns the shared PostponedChoiceSerializer singleton as the serializer for OnboardingResult
 * values.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class OnboardingResultSerializers {
    public final KSerializer<OnboardingResult> serializer() {
        return PostponedChoiceSerializer.INSTANCE;
    }
}
