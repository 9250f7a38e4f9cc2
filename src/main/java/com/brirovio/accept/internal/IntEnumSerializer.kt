/*
 * Maps ApiStatus to and from a bare JSON integer, and is registered as the contextual serializer
 * for ApiStatus in the client's Json.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Encodes the enum as its numeric `value`; numbers with no matching
// entry decode to `unknown_default_open_api`.
internal object IntEnumSerializer : KSerializer<ApiStatus> {
    override val descriptor: SerialDescriptor =
        Int.serializer().descriptor

    /**
     * Scans the entries in declaration order, so the first entry with a matching value wins. A
     * code that no entry carries falls back instead of throwing.
     */
    override fun deserialize(decoder: Decoder): ApiStatus {
        val decoded = decoder.decodeSerializableValue(Int.serializer())
        return ApiStatus.entries.firstOrNull { it.value == decoded }
            ?: ApiStatus.unknown_default_open_api
    }

    override fun serialize(encoder: Encoder, value: ApiStatus) {
        encoder.encodeSerializableValue(Int.serializer(), value.value)
    }
}
