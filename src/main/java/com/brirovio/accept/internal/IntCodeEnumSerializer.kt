/*
 * Maps IntCodeEnum to and from a bare integer by its code, so only the number appears in
 * serialized form.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object IntCodeEnumSerializer : KSerializer<IntCodeEnum> {
    override val descriptor: SerialDescriptor = Int.serializer().descriptor

    override fun deserialize(decoder: Decoder): IntCodeEnum {
        val value = decoder.decodeSerializableValue(Int.serializer())
        // A code that matches no entry becomes unknown_default_open_api instead of an error; if
        // several entries share a code, the first declared wins.
        return IntCodeEnum.entries.firstOrNull { it.code == value }
            ?: IntCodeEnum.unknown_default_open_api
    }

    override fun serialize(encoder: Encoder, value: IntCodeEnum) {
        encoder.encodeSerializableValue(Int.serializer(), value.code)
    }
}
