/*
 * Converts SdkAuthInitResponse to and from kotlinx.serialization form with two required elements:
 * a string "token" and a UUID "deviceId". The UUID serializer is not held here. It is read lazily
 * from slot 1 of SdkAuthInitResponse.$childSerializers, and childSerializers, deserialize and
 * serialize all take it from there. deserialize counts which elements it saw in a bit mask and
 * passes that mask to the constructor with the values. serialize always writes both elements.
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
import kotlinx.serialization.internal.StringSerializer;

public final class DeviceTokenSerializer implements GeneratedSerializer {
    private static final SerialDescriptor descriptor;

    public static final DeviceTokenSerializer INSTANCE = new DeviceTokenSerializer();

    static {
        // Both elements are declared with false, so neither is optional in the descriptor.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("t212b4e56c87a", INSTANCE, 2);
        pluginGeneratedSerialDescriptor.addElement("token", false);
        pluginGeneratedSerialDescriptor.addElement("deviceId", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final KSerializer<?>[] childSerializers() {
        Lazy[] lazyArr = SdkAuthInitResponse.$childSerializers;
        // Slot 0 of the lazy array is not used here. The token is handled by the built-in
        // StringSerializer.
        return new KSerializer[]{StringSerializer.INSTANCE, (KSerializer) lazyArr[1].getValue()};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        String str;
        int i;
        UUID uuid;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        // The lazy array is read once per call. getValue resolves the UUID serializer on first
        // use.
        Lazy[] lazyArr = SdkAuthInitResponse.$childSerializers;
        if (beginStructure.decodeSequentially()) {
            str = beginStructure.decodeStringElement(serialDescriptor, 0);
            // 3 is bits 0 and 1 together. Sequential decoding reads both elements, so both count
            // as seen.
            i = 3;
            uuid = (UUID) beginStructure.decodeSerializableElement(serialDescriptor, 1, (DeserializationStrategy) lazyArr[1].getValue(), null);
        } else {
            // i2 collects one bit per element read: 1 for token and 2 for deviceId. For example,
            // input holding only "token" ends with i2 = 1, and input holding both ends with 3.
            int i2 = 0;
            boolean z = true;
            UUID uuid2 = null;
            String str2 = null;
            while (true) {
                if (z) {
                    int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                    if (decodeElementIndex != -1) {
                        if (decodeElementIndex == 0) {
                            str2 = beginStructure.decodeStringElement(serialDescriptor, 0);
                            i2 |= 1;
                        } else if (decodeElementIndex == 1) {
                            // Passes the previously decoded UUID as the old value. If the key
                            // appears twice, the later read is the one stored.
                            uuid2 = (UUID) beginStructure.decodeSerializableElement(serialDescriptor, 1, (DeserializationStrategy) lazyArr[1].getValue(), uuid2);
                            i2 |= 2;
                        } else {
                            // Only indices 0 and 1 exist, so any other index raises
                            // UnknownFieldException.
                            throw new UnknownFieldException(decodeElementIndex);
                        }
                    } else {
                        // -1 from decodeElementIndex means no elements remain. Clearing z makes
                        // the next pass copy the locals out and break.
                        z = false;
                    }
                } else {
                    str = str2;
                    i = i2;
                    uuid = uuid2;
                    break;
                }
            }
        }
        beginStructure.endStructure(serialDescriptor);
        // The constructor receives the mask along with values that may still be null if their
        // element never appeared.
        return new SdkAuthInitResponse(i, str, uuid);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        SdkAuthInitResponse sdkAuthInitResponse = (SdkAuthInitResponse) obj;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        Lazy[] lazyArr = SdkAuthInitResponse.$childSerializers;
        // There is no default check, so both fields are written on every call.
        beginStructure.encodeStringElement(serialDescriptor, 0, sdkAuthInitResponse.token);
        beginStructure.encodeSerializableElement(serialDescriptor, 1, (SerializationStrategy) lazyArr[1].getValue(), sdkAuthInitResponse.deviceId);
        beginStructure.endStructure(serialDescriptor);
    }
}
