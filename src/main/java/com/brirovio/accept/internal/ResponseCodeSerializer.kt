/*
 * Maps PaymentMethod to and from a bare integer, borrowing Int's descriptor so the wire form is a
 * plain number.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes [PaymentMethod] as its Int [PaymentMethod.code].
 *
 * Unknown codes decode to [PaymentMethod.unknown_default_open_api].
 */
internal object ResponseCodeSerializer : KSerializer<PaymentMethod> {
    override val descriptor: SerialDescriptor = Int.serializer().descriptor

    override fun deserialize(decoder: Decoder): PaymentMethod {
        val code = decoder.decodeSerializableValue(Int.serializer())
        // Scans entries in declaration order and returns the first whose code matches, so a code
        // that matches no entry yields the fallback.
        return PaymentMethod.entries.firstOrNull { it.code == code }
            ?: PaymentMethod.unknown_default_open_api
    }

    override fun serialize(encoder: Encoder, value: PaymentMethod) =
        encoder.encodeSerializableValue(Int.serializer(), value.code)
}
