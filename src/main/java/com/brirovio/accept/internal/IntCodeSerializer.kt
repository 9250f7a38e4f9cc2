package com.brirovio.accept.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Custom [KSerializer] for [Currency] keyed on its integer code. Codes without a matching constant decode to
 * [Currency.unknown_default_open_api].
 */
object IntCodeSerializer : KSerializer<Currency> {
    /** Delegates to the underlying [Int] serializer descriptor. */
    override val descriptor: SerialDescriptor = Int.serializer().descriptor

    override fun deserialize(decoder: Decoder): Currency {
        val code = decoder.decodeSerializableValue(Int.serializer())
        // Scans entries in declaration order, so if two constants share a code the earlier one
        // wins.
        return Currency.entries.firstOrNull { it.code == code } ?: Currency.unknown_default_open_api
    }

    override fun serialize(
        encoder: Encoder,
        value: Currency,
    ) {
        // Only the code is written, so an unknown code decoded earlier re-encodes as
        // unknown_default_open_api's code.
        encoder.encodeSerializableValue(Int.serializer(), value.code)
    }
}
