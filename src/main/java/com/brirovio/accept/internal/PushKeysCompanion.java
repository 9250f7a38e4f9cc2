/*
 * Hands out the single shared serializer used for SdkOrganizationLoyaltyConfigResponse values.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class PushKeysCompanion {

    public final KSerializer<SdkOrganizationLoyaltyConfigResponse> serializer() {
        return PushKeysSerializer.INSTANCE;
    }
}
