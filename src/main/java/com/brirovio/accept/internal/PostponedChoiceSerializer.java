/*
 * Serializes PaymentStatusBankDetails with a required boolean postponed at index 0 and an optional
 * nullable string bankAccount at index 1. Decoding either reads both elements in order or loops
 * over the indices the decoder reports, collecting a bitmask of the fields seen, and passes that
 * mask to the constructor. Encoding always writes postponed. It writes bankAccount only when the
 * value is non-null or when the encoder asks for default values to be written.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class PostponedChoiceSerializer implements GeneratedSerializer {
    public static final PostponedChoiceSerializer INSTANCE = new PostponedChoiceSerializer();
    private static final SerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("tf1d4f8757325",
                INSTANCE, 2);
        serialDescriptor.addElement("postponed", false);
        // The true flag marks bankAccount as optional, so input may omit it entirely.
        serialDescriptor.addElement("bankAccount", true);
        descriptor = serialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        // The nullable wrapper lets an explicit null bankAccount value decode instead of failing.
        KSerializer nullable = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
        return new KSerializer[]{BooleanSerializer.INSTANCE, nullable};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = PostponedChoiceSerializer.descriptor;
        CompositeDecoder composite = decoder.beginStructure(descriptor);
        boolean postponed;
        String bankAccount;
        int seenMask;
        if (composite.decodeSequentially()) {
            postponed = composite.decodeBooleanElement(descriptor, 0);
            bankAccount = composite.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, null);
            // In sequential mode both elements are read in order, so the mask is 3, both bits set.
            seenMask = 3;
        } else {
            // Absent fields keep false or null; input with only postponed gives the mask 1 and a
            // null bankAccount.
            int more = 1;
            postponed = false;
            bankAccount = null;
            seenMask = 0;
            while (more != 0) {
                int index = composite.decodeElementIndex(descriptor);
                if (index != -1) {
                    if (index != 0) {
                        if (index != 1) {
                            // Any index other than 0 or 1 is rejected with UnknownFieldException.
                            throw new UnknownFieldException(index);
                        }
                        bankAccount = composite.decodeNullableSerializableElement(descriptor, 1,
                                StringSerializer.INSTANCE, bankAccount);
                        seenMask |= 2;
                        continue;
                    }
                    postponed = composite.decodeBooleanElement(descriptor, 0);
                    seenMask |= 1;
                    continue;
                }
                more = 0;
            }
        }
        composite.endStructure(descriptor);
        // The constructor takes the mask, then bankAccount, then postponed, which is not the
        // element order.
        return new PaymentStatusBankDetails(seenMask, bankAccount, postponed);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        PaymentStatusBankDetails details = (PaymentStatusBankDetails) value;
        SerialDescriptor descriptor = PostponedChoiceSerializer.descriptor;
        CompositeEncoder composite = encoder.beginStructure(descriptor);
        composite.encodeBooleanElement(descriptor, 0, details.postponed);
        // A null bankAccount is skipped unless the format requests defaults, so postponed=true
        // with no account encodes as just the postponed element.
        if (composite.shouldEncodeElementDefault(descriptor, 1) || details.bankAccount != null) {
            composite.encodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE,
                    details.bankAccount);
        }
        composite.endStructure(descriptor);
    }
}
