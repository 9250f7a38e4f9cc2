/*
 * Gives callers the shared SdkConfigSerializer instance for SdkConfigGetResponse.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class SdkConfigCompanion {
    public final KSerializer<SdkConfigGetResponse> serializer() {
        return SdkConfigSerializer.INSTANCE;
    }
}
