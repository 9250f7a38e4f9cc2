/*
 * Hands out the single shared serializer used for JwtClaims values.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class KeyPayloadCompanion {

    public final KSerializer<JwtClaims> serializer() {
        return JwtClaimsSerializer.INSTANCE;
    }
}
