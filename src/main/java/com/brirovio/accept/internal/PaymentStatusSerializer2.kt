/*
 * Encodes PaymentStatus2 as its bare integer code on the wire and maps codes back by searching the
 * known entries.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object PaymentStatusSerializer2 : KSerializer<PaymentStatus2> {
    /**
     * Reusing the Int descriptor makes the status a primitive number rather than a structured
     * object.
     */
    override val descriptor: SerialDescriptor = Int.serializer().descriptor

    override fun deserialize(decoder: Decoder): PaymentStatus2 {
        val code = decoder.decodeSerializableValue(Int.serializer())
        // A code with no matching entry decodes to unknown_default_open_api instead of throwing;
        // re-encoding that value writes its own code, not the code that was received.
        return PaymentStatus2.all.find { it.code == code } ?: PaymentStatus2.unknown_default_open_api
    }

    override fun serialize(encoder: Encoder, value: PaymentStatus2) {
        encoder.encodeSerializableValue(Int.serializer(), value.code)
    }
}
