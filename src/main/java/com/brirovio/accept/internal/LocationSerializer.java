/*
 * Converts LocationGetResponse values to and from kotlinx.serialization structures. Each has a
 * required locationId, handled by the serializer at slot 0 of the response's lazy serializer array
 * and cast to UUID, and an optional nullable stripeLocationId string. The static block's
 * descriptor fixes index 0 for locationId and index 1 for stripeLocationId. childSerializers,
 * deserialize and serialize all rely on those indices, and decoded presence is kept in a bit mask
 * passed to the constructor.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.UnknownFieldException;

public final class LocationSerializer implements kotlinx.serialization.internal.GeneratedSerializer {

    /**
     * Declared before the static block, so the descriptor constructor receives a non-null
     * instance.
     */
    public static final LocationSerializer INSTANCE = new LocationSerializer();
    private static final kotlinx.serialization.descriptors.SerialDescriptor descriptor;

    @Override
    public kotlinx.serialization.KSerializer[] childSerializers() {
        return new kotlinx.serialization.KSerializer[]{(kotlinx.serialization.KSerializer) LocationGetResponse.serializers[0].getValue(), kotlinx.serialization.builtins.BuiltinSerializersKt.getNullable(kotlinx.serialization.internal.StringSerializer.INSTANCE)};
    }

    @Override
    public kotlinx.serialization.descriptors.SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object deserialize(kotlinx.serialization.encoding.Decoder decoder) {
        kotlinx.serialization.descriptors.SerialDescriptor serialDescriptor = descriptor;
        kotlinx.serialization.encoding.CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        kotlin.Lazy[] lazyArr = LocationGetResponse.serializers;
        boolean decodeSequentially = beginStructure.decodeSequentially();
        Object locationId = null;
        String stripeLocationId;
        // one bit per element that was present in the input
        int seenMask;
        // Sequential input gives both elements in order, so both bits are set: 3 is 1+2.
        if (decodeSequentially) {
            locationId = beginStructure.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy) lazyArr[0].getValue(), null);
            stripeLocationId = beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, kotlinx.serialization.internal.StringSerializer.INSTANCE, null);
            seenMask = 3;
        } else {
            // Otherwise indices are read until -1. Input carrying only locationId ends with
            // seenMask 1 and stripeLocationId null.
            int reading = 1;
            seenMask = 0;
            stripeLocationId = null;
            while (reading != 0) {
                int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                if (decodeElementIndex != -1) {
                    // Index 0 is handled in the else branch below, and any index other than 0 or 1
                    // throws.
                    if (decodeElementIndex != 0) {
                        if (decodeElementIndex == 1) {
                            stripeLocationId = beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, kotlinx.serialization.internal.StringSerializer.INSTANCE, stripeLocationId);
                            seenMask |= 2;
                        } else {
                            throw new UnknownFieldException(decodeElementIndex);
                        }
                    } else {
                        locationId = beginStructure.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy) lazyArr[0].getValue(), locationId);
                        seenMask |= 1;
                    }
                } else {
                    reading = 0;
                }
            }
        }
        beginStructure.endStructure(serialDescriptor);
        // The constructor takes stripeLocationId before locationId, the reverse of the element
        // order, so keep the arguments in this order when editing.
        return new LocationGetResponse(seenMask, stripeLocationId, (java.util.UUID) locationId);
    }

    @Override
    public final void serialize(kotlinx.serialization.encoding.Encoder encoder, Object obj) {
        LocationGetResponse value = (LocationGetResponse) obj;
        kotlinx.serialization.descriptors.SerialDescriptor serialDescriptor = descriptor;
        kotlinx.serialization.encoding.CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        beginStructure.encodeSerializableElement(serialDescriptor, 0, (SerializationStrategy) LocationGetResponse.serializers[0].getValue(), value.locationId);
        // stripeLocationId is written only when non-null or when the encoder asks for
        // default-valued elements. locationId is written on every call.
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 1) || value.stripeLocationId != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 1, kotlinx.serialization.internal.StringSerializer.INSTANCE, value.stripeLocationId);
        }
        beginStructure.endStructure(serialDescriptor);
    }

    static {
        kotlinx.serialization.internal.PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("t21a7ff3b6f95", INSTANCE, 2);
        pluginGeneratedSerialDescriptor.addElement("locationId", false);
        // Optional, so input may leave it out; locationId is required.
        pluginGeneratedSerialDescriptor.addElement("stripeLocationId", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }
}
