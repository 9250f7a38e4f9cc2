/*
 * Converts MerchantDetailsResponse values to and from kotlinx.serialization structures. Each
 * structure has five elements: three required strings, a nullable string, and a country value
 * whose serializer comes from the response class's lazy serializer array. The static block builds
 * the descriptor once. childSerializers, deserialize and serialize all address elements by the
 * same indices 0 to 4, so the addElement order, the child serializer array and every index in the
 * methods must change together. Decoding records which elements arrived in a bit mask, which is
 * handed to the response constructor with the values.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.UnknownFieldException;

public final class AddressSerializer implements kotlinx.serialization.internal.GeneratedSerializer {

    /**
     * Declared before the static block, so it is already set when the descriptor constructor
     * receives it.
     */
    public static final AddressSerializer INSTANCE = new AddressSerializer();
    private static final kotlinx.serialization.descriptors.SerialDescriptor descriptor;

    @Override
    public kotlinx.serialization.KSerializer[] childSerializers() {
        kotlin.Lazy[] lazyArr = MerchantDetailsResponse.serializers;
        // Position in this array is the element index. Index 3 reuses the lazily created
        // serializer at slot 3 of the response's array, and index 1 wraps the string serializer so
        // it accepts null.
        return new kotlinx.serialization.KSerializer[]{kotlinx.serialization.internal.StringSerializer.INSTANCE, kotlinx.serialization.builtins.BuiltinSerializersKt.getNullable(kotlinx.serialization.internal.StringSerializer.INSTANCE), kotlinx.serialization.internal.StringSerializer.INSTANCE, (kotlinx.serialization.KSerializer) lazyArr[3].getValue(), kotlinx.serialization.internal.StringSerializer.INSTANCE};
    }

    @Override
    public kotlinx.serialization.descriptors.SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object deserialize(kotlinx.serialization.encoding.Decoder decoder) {
        kotlinx.serialization.descriptors.SerialDescriptor serialDescriptor = descriptor;
        kotlinx.serialization.encoding.CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        kotlin.Lazy[] lazyArr = MerchantDetailsResponse.serializers;
        boolean decodeSequentially = beginStructure.decodeSequentially();
        String addressLine1 = null;
        String addressLine2;
        String city;
        Object country;
        String legalName;
        // one bit per element that was present in the input
        int seenMask;
        // Sequential mode means the format supplies every element in index order, so each one is
        // read once without asking for indices and all five bits are set: 31 is 1+2+4+8+16.
        if (decodeSequentially) {
            addressLine1 = beginStructure.decodeStringElement(serialDescriptor, 0);
            addressLine2 = beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, kotlinx.serialization.internal.StringSerializer.INSTANCE, null);
            city = beginStructure.decodeStringElement(serialDescriptor, 2);
            country = beginStructure.decodeSerializableElement(serialDescriptor, 3, (DeserializationStrategy) lazyArr[3].getValue(), null);
            legalName = beginStructure.decodeStringElement(serialDescriptor, 4);
            seenMask = 31;
        } else {
            // Here elements may arrive in any order or be absent, and each read sets its own bit.
            // Input with only addressLine1 and city ends with seenMask 1|4 = 5 and null for the
            // other three.
            seenMask = 0;
            addressLine2 = null;
            city = null;
            country = null;
            legalName = null;
            boolean reading = true;
            while (reading) {
                // decodeElementIndex returns -1 once the structure has no more elements, which
                // ends the loop.
                int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                if (decodeElementIndex != -1) {
                    if (decodeElementIndex == 0) {
                        addressLine1 = beginStructure.decodeStringElement(serialDescriptor, 0);
                        seenMask |= 1;
                    } else if (decodeElementIndex == 1) {
                        // The value read so far is passed as the previous value, so a repeated key
                        // is decoded with the earlier result available.
                        addressLine2 = beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, kotlinx.serialization.internal.StringSerializer.INSTANCE, addressLine2);
                        seenMask |= 2;
                    } else if (decodeElementIndex == 2) {
                        city = beginStructure.decodeStringElement(serialDescriptor, 2);
                        seenMask |= 4;
                    } else if (decodeElementIndex == 3) {
                        country = beginStructure.decodeSerializableElement(serialDescriptor, 3, (DeserializationStrategy) lazyArr[3].getValue(), country);
                        seenMask |= 8;
                    } else if (decodeElementIndex == 4) {
                        legalName = beginStructure.decodeStringElement(serialDescriptor, 4);
                        seenMask |= 16;
                    } else {
                        // Any index outside 0 to 4 aborts decoding rather than being skipped.
                        throw new UnknownFieldException(decodeElementIndex);
                    }
                } else {
                    reading = false;
                }
            }
        }
        // Closes the structure after the last element is read and before the result is built.
        beginStructure.endStructure(serialDescriptor);
        // The constructor takes seenMask first, and the index 3 value is cast to Country here.
        return new MerchantDetailsResponse(seenMask, addressLine1, addressLine2, city, (Country) country, legalName);
    }

    @Override
    public final void serialize(kotlinx.serialization.encoding.Encoder encoder, Object obj) {
        MerchantDetailsResponse value = (MerchantDetailsResponse) obj;
        kotlinx.serialization.descriptors.SerialDescriptor serialDescriptor = descriptor;
        kotlinx.serialization.encoding.CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        kotlin.Lazy[] lazyArr = MerchantDetailsResponse.serializers;
        // All five elements are written on every call in index order. addressLine2 is written even
        // when null, because no element is marked optional in the descriptor.
        beginStructure.encodeStringElement(serialDescriptor, 0, value.addressLine1);
        beginStructure.encodeNullableSerializableElement(serialDescriptor, 1, kotlinx.serialization.internal.StringSerializer.INSTANCE, value.addressLine2);
        beginStructure.encodeStringElement(serialDescriptor, 2, value.city);
        beginStructure.encodeSerializableElement(serialDescriptor, 3, (SerializationStrategy) lazyArr[3].getValue(), value.countryId);
        beginStructure.encodeStringElement(serialDescriptor, 4, value.legalName);
        beginStructure.endStructure(serialDescriptor);
    }

    static {
        // Every element is added with isOptional false, marking all five as required.
        kotlinx.serialization.internal.PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("tb23af5512b22", INSTANCE, 5);
        pluginGeneratedSerialDescriptor.addElement("addressLine1", false);
        pluginGeneratedSerialDescriptor.addElement("addressLine2", false);
        pluginGeneratedSerialDescriptor.addElement("city", false);
        pluginGeneratedSerialDescriptor.addElement("countryId", false);
        pluginGeneratedSerialDescriptor.addElement("legalName", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }
}
