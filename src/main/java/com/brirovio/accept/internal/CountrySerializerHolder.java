/*
 * Hands out the shared CountrySerializer singleton as the serializer for Country values.
 */
package com.brirovio.accept.internal;

public final class CountrySerializerHolder {
    public final kotlinx.serialization.KSerializer<com.brirovio.accept.internal.Country> serializer() {
        return com.brirovio.accept.internal.CountrySerializer.INSTANCE;
    }
}
