/*
 * Returns the shared ActivationCodeSerializer instance as the serializer for activation-code post
 * responses.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class BusinessPayloadCompanion {
    public final KSerializer<SdkAuthSwitchioActivationCodePostResponse> serializer() { return ActivationCodeSerializer.INSTANCE; }
}
