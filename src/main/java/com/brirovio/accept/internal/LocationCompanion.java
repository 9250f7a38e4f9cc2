/*
 * Hands out the single shared serializer used for LocationGetResponse values.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class LocationCompanion {

    public final KSerializer<LocationGetResponse> serializer() {
        return LocationSerializer.INSTANCE;
    }
}
