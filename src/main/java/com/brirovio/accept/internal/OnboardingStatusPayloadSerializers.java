/*
 * Returns the shared OnboardingStatusPayloadSerializer singleton as the serializer for
 * PaymentMethodStatus values.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class OnboardingStatusPayloadSerializers {
    public final KSerializer<PaymentMethodStatus> serializer() {
        return OnboardingStatusPayloadSerializer.INSTANCE;
    }
}
