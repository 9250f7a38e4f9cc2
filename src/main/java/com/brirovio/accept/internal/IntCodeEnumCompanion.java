/*
 * Supplies the single IntCodeEnumSerializer instance as the KSerializer for IntCodeEnum.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class IntCodeEnumCompanion {
    public final KSerializer<IntCodeEnum> serializer() {
        return IntCodeEnumSerializer.INSTANCE;
    }
}
