/*
 * Serializes Country as its integer value, reusing Int's descriptor so the field looks like a
 * plain int in the encoded form.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object StatusCodeSerializer : KSerializer<Country> {
    override val descriptor: SerialDescriptor = Int.serializer().descriptor
    override fun deserialize(decoder: Decoder): Country {
        val value = decoder.decodeSerializableValue(Int.serializer())
        // Takes the first entry whose value matches. An integer that matches no entry yields
        // unknown_default_open_api instead of throwing.
        return Country.entries.firstOrNull() { it.value == value } ?: Country.unknown_default_open_api
    }
    override fun serialize(encoder: Encoder, value: Country) = encoder.encodeSerializableValue(Int.serializer(), value.value)
}
