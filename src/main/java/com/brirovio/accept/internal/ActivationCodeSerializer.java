/*
 * Converts a response with one required string element, activationCode, to and from any
 * kotlinx.serialization format. A single shared INSTANCE owns one descriptor holding that element
 * at index 0. deserialize reads the element either in one sequential pass or through an index
 * loop, then builds SdkAuthActivationCodePostResponse from the value plus a bit mask that records
 * whether it was read. serialize writes the same element back between beginStructure and
 * endStructure.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class ActivationCodeSerializer implements GeneratedSerializer {
    public static final ActivationCodeSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    @Override
    public final KSerializer[] childSerializers() {
        return new KSerializer[]{StringSerializer.INSTANCE};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        String activationCode;
        int seenMask;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
        // When the format promises elements in declared order, the one element is read directly
        // and bit 0 of the mask is set without asking for an index.
        if (compositeDecoder.decodeSequentially()) {
            activationCode = compositeDecoder.decodeStringElement(serialDescriptor, 0);
            seenMask = 1;
        } else {
            activationCode = null;
            seenMask = 0;
            boolean reading = true;
            while (reading) {
                // -1 is the decoder's end-of-structure signal and index 0 is the only known
                // element, so any other index throws UnknownFieldException. If the input lacks
                // activationCode, the loop ends with a null value and mask 0.
                int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                if (index != -1) {
                    if (index != 0) {
                        throw new UnknownFieldException(index);
                    }
                    activationCode = compositeDecoder.decodeStringElement(serialDescriptor, 0);
                    seenMask |= 1;
                } else if (index == -1) {
                    reading = false;
                }
            }
        }
        compositeDecoder.endStructure(serialDescriptor);
        return new SdkAuthActivationCodePostResponse(seenMask, activationCode);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object object) {
        SdkAuthActivationCodePostResponse response = (SdkAuthActivationCodePostResponse)object;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
        compositeEncoder.encodeStringElement(serialDescriptor, 0, response.activationCode);
        compositeEncoder.endStructure(serialDescriptor);
    }

    static {
        ActivationCodeSerializer activationCodeSerializer = new ActivationCodeSerializer();
        INSTANCE = activationCodeSerializer;
        // INSTANCE is created first because the descriptor keeps a reference to the serializer;
        // the single element added here gets index 0, which both deserialize and serialize rely
        // on.
        descriptor = new PluginGeneratedSerialDescriptor("t6197293b9cc8", activationCodeSerializer, 1);
        ((PluginGeneratedSerialDescriptor)descriptor).addElement("activationCode", false);
    }
}
