/*
 * Returns the shared RoundingOptionsSerializer instance as the serializer for TippingConfig.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class TippingConfigCompanion {
    public final KSerializer<TippingConfig> serializer() {
        return RoundingOptionsSerializer.INSTANCE;
    }
}
