/*
 * Converts SdkDeviceMigrateRequest, a structure with one required UUID element, to and from
 * kotlinx.serialization form. The UUID serializer is not stored here. childSerializers,
 * deserialize and serialize each take it from slot 0 of the lazy array
 * SdkDeviceMigrateRequest.childSerializers, so all three share one resolved instance. Decoding
 * records in a one-bit mask whether deviceId arrived, and the constructor receives that mask.
 */
package com.brirovio.accept.internal;

import java.util.UUID;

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
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class DeviceIdPayloadSerializer implements GeneratedSerializer {
    public static final DeviceIdPayloadSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        DeviceIdPayloadSerializer deviceIdPayloadSerializer = new DeviceIdPayloadSerializer();
        INSTANCE = deviceIdPayloadSerializer;
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("t0ec3c30261a0", deviceIdPayloadSerializer, 1);
        // False marks deviceId as required, and the element count of 1 above must match this
        // single addElement call.
        pluginGeneratedSerialDescriptor.addElement("deviceId", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        // getValue resolves the lazy entry the first time it is used, and later calls return the
        // same serializer.
        return new KSerializer[]{(KSerializer) SdkDeviceMigrateRequest.childSerializers[0].getValue()};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        Lazy[] lazySerializers = SdkDeviceMigrateRequest.childSerializers;
        UUID uuid = null;
        int seenFields;
        if (beginStructure.decodeSequentially()) {
            uuid = (UUID) beginStructure.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy) lazySerializers[0].getValue(), null);
            // Sequential decoding always reads the one element, so its bit (1) is set directly.
            seenFields = 1;
        } else {
            boolean decoding = true;
            seenFields = 0;
            while (decoding) {
                int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                // -1 ends the loop; any other index is checked against the single known element.
                if (decodeElementIndex != -1) {
                    if (decodeElementIndex == 0) {
                        uuid = (UUID) beginStructure.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy) lazySerializers[0].getValue(), uuid);
                        seenFields |= 1;
                    } else {
                        // Only index 0 exists in this descriptor, so any other index is rejected.
                        throw new UnknownFieldException(decodeElementIndex);
                    }
                } else {
                    decoding = false;
                }
            }
        }
        beginStructure.endStructure(serialDescriptor);
        // If deviceId never arrived, uuid stays null and seenFields stays 0, and both go to the
        // constructor as they are.
        return new SdkDeviceMigrateRequest(seenFields, uuid);
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        SdkDeviceMigrateRequest request = (SdkDeviceMigrateRequest) value;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        // deviceId is written on every call because it has no default to skip.
        beginStructure.encodeSerializableElement(serialDescriptor, 0, (SerializationStrategy) SdkDeviceMigrateRequest.childSerializers[0].getValue(), request.deviceId);
        beginStructure.endStructure(serialDescriptor);
    }
}
