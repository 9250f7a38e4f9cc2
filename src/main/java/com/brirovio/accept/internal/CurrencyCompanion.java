/*
 * Returns the shared IntCodeSerializer instance as the serializer for Currency.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class CurrencyCompanion {
    public final KSerializer<Currency> serializer() {
        return IntCodeSerializer.INSTANCE;
    }
}
