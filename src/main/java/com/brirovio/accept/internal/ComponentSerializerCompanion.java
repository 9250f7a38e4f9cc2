/*
 * Hands out the single shared serializer used for ReleaseInfo values.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class ComponentSerializerCompanion {

    public final KSerializer<ReleaseInfo> serializer() {
        return ReleaseInfoSerializer.INSTANCE;
    }
}
