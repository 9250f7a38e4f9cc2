/*
 * Converts ValidationFieldError values to and from kotlinx.serialization structures. Each has two
 * required strings, field and message, and an optional nullable code. The descriptor built in the
 * static block fixes element indices 0 to 2, which childSerializers, deserialize and serialize
 * share. Decoding tracks the elements that were present in a bit mask passed to the
 * ValidationFieldError constructor.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.UnknownFieldException;

public final class ErrorDetailSerializer implements kotlinx.serialization.internal.GeneratedSerializer {

    /**
     * Declared before the static block, so the descriptor constructor receives a non-null
     * instance.
     */
    public static final ErrorDetailSerializer INSTANCE = new ErrorDetailSerializer();
    private static final kotlinx.serialization.descriptors.SerialDescriptor descriptor;

    @Override
    public kotlinx.serialization.KSerializer[] childSerializers() {
        return new kotlinx.serialization.KSerializer[]{kotlinx.serialization.internal.StringSerializer.INSTANCE, kotlinx.serialization.internal.StringSerializer.INSTANCE, kotlinx.serialization.builtins.BuiltinSerializersKt.getNullable(kotlinx.serialization.internal.StringSerializer.INSTANCE)};
    }

    @Override
    public kotlinx.serialization.descriptors.SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object deserialize(kotlinx.serialization.encoding.Decoder decoder) {
        kotlinx.serialization.descriptors.SerialDescriptor serialDescriptor = descriptor;
        kotlinx.serialization.encoding.CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        boolean decodeSequentially = beginStructure.decodeSequentially();
        String field = null;
        String message;
        String code;
        // one bit per element that was present in the input
        int seenMask;
        // In sequential mode all three elements arrive in index order, so seenMask is 7 (1+2+4).
        if (decodeSequentially) {
            field = beginStructure.decodeStringElement(serialDescriptor, 0);
            message = beginStructure.decodeStringElement(serialDescriptor, 1);
            code = beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, kotlinx.serialization.internal.StringSerializer.INSTANCE, null);
            seenMask = 7;
        } else {
            // Indices are read as the format reports them until -1 arrives. Bits 1, 2 and 4 mark
            // field, message and code, so input without code leaves seenMask 3 and code null.
            int reading = 1;
            seenMask = 0;
            message = null;
            code = null;
            while (reading != 0) {
                int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                if (decodeElementIndex != -1) {
                    if (decodeElementIndex == 0) {
                        field = beginStructure.decodeStringElement(serialDescriptor, 0);
                        seenMask |= 1;
                    } else if (decodeElementIndex == 1) {
                        message = beginStructure.decodeStringElement(serialDescriptor, 1);
                        seenMask |= 2;
                    } else if (decodeElementIndex == 2) {
                        // The code read so far is passed as the previous value of the element.
                        code = beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, kotlinx.serialization.internal.StringSerializer.INSTANCE, code);
                        seenMask |= 4;
                    } else {
                        // Indices beyond 2 stop decoding with an exception instead of being
                        // ignored.
                        throw new UnknownFieldException(decodeElementIndex);
                    }
                } else {
                    reading = 0;
                }
            }
        }
        beginStructure.endStructure(serialDescriptor);
        return new ValidationFieldError(seenMask, field, message, code);
    }

    @Override
    public final void serialize(kotlinx.serialization.encoding.Encoder encoder, Object obj) {
        ValidationFieldError value = (ValidationFieldError) obj;
        kotlinx.serialization.descriptors.SerialDescriptor serialDescriptor = descriptor;
        kotlinx.serialization.encoding.CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        beginStructure.encodeStringElement(serialDescriptor, 0, value.field);
        beginStructure.encodeStringElement(serialDescriptor, 1, value.message);
        // A null code is left out unless the encoder asks for default-valued elements. A non-null
        // code is always written.
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 2) || value.code != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 2, kotlinx.serialization.internal.StringSerializer.INSTANCE, value.code);
        }
        beginStructure.endStructure(serialDescriptor);
    }

    static {
        kotlinx.serialization.internal.PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("tb24b9ff06064", INSTANCE, 3);
        pluginGeneratedSerialDescriptor.addElement("field", false);
        pluginGeneratedSerialDescriptor.addElement("message", false);
        // Marked optional, so input may omit code. field and message are required.
        pluginGeneratedSerialDescriptor.addElement("code", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }
}
