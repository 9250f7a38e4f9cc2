/*
 * Converts TippingConfig objects, which hold an options list and a roundUp flag, to and from
 * kotlinx.serialization formats with a two-element descriptor. The list's serializer is taken
 * lazily from TippingConfig.childSerializers at position 0, and both elements are required.
 * Decoding records which of the two elements it read in a two-bit mask that is passed to the
 * TippingConfig constructor.
 */
package com.brirovio.accept.internal;

import java.util.List;

import kotlin.Lazy;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class RoundingOptionsSerializer implements GeneratedSerializer {
    public static final RoundingOptionsSerializer INSTANCE = new RoundingOptionsSerializer();
    private static final SerialDescriptor descriptor;

    static {
        // Two required elements; the 2 here, the two addElement calls and the two-entry
        // childSerializers array must stay in step.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("t22dba5d9a075", INSTANCE, 2);
        pluginGeneratedSerialDescriptor.addElement("options", false);
        pluginGeneratedSerialDescriptor.addElement("roundUp", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public KSerializer[] childSerializers() {
        // Position 0 serializes the options list and position 1 the roundUp boolean.
        return new KSerializer[]{(KSerializer) TippingConfig.childSerializers[0].getValue(), BooleanSerializer.INSTANCE};
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public Object deserialize(Decoder decoder) {
        List list;
        boolean z;
        int i;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder compositeDecoderBeginStructure = decoder.beginStructure(serialDescriptor);
        Lazy[] lazyArr = TippingConfig.childSerializers;
        if (compositeDecoderBeginStructure.decodeSequentially()) {
            list = (List) compositeDecoderBeginStructure.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy) lazyArr[0].getValue(), null);
            z = compositeDecoderBeginStructure.decodeBooleanElement(serialDescriptor, 1);
            // 3 is binary 11, meaning both elements were read in order.
            i = 3;
        } else {
            list = null;
            boolean z2 = true;
            int i2 = 0;
            // roundUp starts as false until element 1 arrives; for example, input holding only
            // options ends with mask 1, leaving roundUp false and bit 1 clear.
            boolean z3 = false;
            while (z2) {
                int iDecodeElementIndex = compositeDecoderBeginStructure.decodeElementIndex(serialDescriptor);
                if (iDecodeElementIndex == -1) {
                    z2 = false;
                } else if (iDecodeElementIndex == 0) {
                    list = (List) compositeDecoderBeginStructure.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy) lazyArr[0].getValue(), list);
                    i2 |= 1;
                } else {
                    // Any index other than -1, 0 or 1 aborts decoding with UnknownFieldException.
                    if (iDecodeElementIndex != 1) {
                        throw new UnknownFieldException(iDecodeElementIndex);
                    }
                    z3 = compositeDecoderBeginStructure.decodeBooleanElement(serialDescriptor, 1);
                    i2 |= 2;
                }
            }
            z = z3;
            i = i2;
        }
        compositeDecoderBeginStructure.endStructure(serialDescriptor);
        // The mask is passed first, so the constructor learns which of the two elements were
        // present.
        return new TippingConfig(i, list, z);
    }

    @Override
    public void serialize(Encoder encoder, Object obj) {
        TippingConfig tippingConfig = (TippingConfig) obj;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder compositeEncoderBeginStructure = encoder.beginStructure(serialDescriptor);
        // Both elements are written unconditionally, options first, matching the descriptor order.
        compositeEncoderBeginStructure.encodeSerializableElement(serialDescriptor, 0, (SerializationStrategy) TippingConfig.childSerializers[0].getValue(), tippingConfig.options);
        compositeEncoderBeginStructure.encodeBooleanElement(serialDescriptor, 1, tippingConfig.roundUp);
        compositeEncoderBeginStructure.endStructure(serialDescriptor);
    }
}
