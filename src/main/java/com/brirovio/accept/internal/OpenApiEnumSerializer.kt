package com.brirovio.accept.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Open-enum serializer for [ActionDto]: a known wire int maps to its entry, an unrecognized
 * one decodes to [ActionDto.unknown_default_open_api] instead of failing. Encoding writes the
 * entry's wire int.
 */
internal object OpenApiEnumSerializer : KSerializer<ActionDto> {
    /**
     * Int's descriptor, so the wire format sees a plain int.
     */
    override val descriptor: SerialDescriptor = Int.serializer().descriptor

    override fun deserialize(decoder: Decoder): ActionDto {
        val code = decoder.decodeSerializableValue(Int.serializer())
        // The first entry with a matching value wins. Any unmatched int, including a new server
        // value, yields the fallback entry.
        return ActionDto.entries.firstOrNull { it.value == code }
            ?: ActionDto.unknown_default_open_api
    }

    override fun serialize(encoder: Encoder, value: ActionDto) {
        // The fallback entry writes its own value, not the unrecognized int it replaced.
        encoder.encodeSerializableValue(Int.serializer(), value.value)
    }
}
