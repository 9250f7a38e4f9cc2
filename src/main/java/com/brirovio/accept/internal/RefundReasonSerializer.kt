/*
 * Writes a RefundReasonCode as its bare integer code, and reads by searching the entries for that
 * code.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object RefundReasonSerializer : KSerializer<RefundReasonCode> {
    /**
     * Reusing Int's descriptor makes the value appear as a plain integer in the encoded form.
     */
    override val descriptor: SerialDescriptor = Int.serializer().descriptor
    override fun serialize(encoder: Encoder, value: RefundReasonCode) {
        encoder.encodeSerializableValue(Int.serializer(), value.code)
    }

    override fun deserialize(decoder: Decoder): RefundReasonCode {
        val code = decoder.decodeSerializableValue(Int.serializer())
        // An integer with no matching entry decodes to the fallback instead of failing, and if
        // codes repeat, the first entry wins.
        return RefundReasonCode.entries.firstOrNull { it.code == code }
            ?: RefundReasonCode.unknown_default_open_api
    }
}
