/*
 * Maps PaymentProcessor to and from its integer value, reusing Int's descriptor so it encodes as a
 * plain int. Decoding scans the entries for the first matching value. An unmatched integer becomes
 * unknown_default_open_api rather than throwing.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object ValueCodeSerializer : KSerializer<PaymentProcessor> {
    override val descriptor: SerialDescriptor = Int.serializer().descriptor
    override fun deserialize(decoder: Decoder): PaymentProcessor {
        val value = decoder.decodeSerializableValue(Int.serializer())
        return PaymentProcessor.entries.firstOrNull() { it.value == value } ?: PaymentProcessor.unknown_default_open_api
    }
    override fun serialize(encoder: Encoder, value: PaymentProcessor) = encoder.encodeSerializableValue(Int.serializer(), value.value)
}
