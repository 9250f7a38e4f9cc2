/*
 * Converts SdkOrganizationLoyaltyConfigResponse values to and from kotlinx.serialization
 * structures. Each has two required elements: a nullable applePrivateKeyPem string and a
 * googleKeys map whose serializer sits at slot 1 of the response's lazy serializer array. The
 * descriptor from the static block fixes indices 0 and 1 for these. deserialize, serialize and
 * childSerializers all use those indices, and decoded presence is tracked in a bit mask passed to
 * the constructor.
 */
package com.brirovio.accept.internal;

import java.util.Map;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.UnknownFieldException;

public final class PushKeysSerializer implements kotlinx.serialization.internal.GeneratedSerializer {

    /**
     * Declared before the static block, so the descriptor constructor receives a non-null
     * instance.
     */
    public static final PushKeysSerializer INSTANCE = new PushKeysSerializer();
    private static final kotlinx.serialization.descriptors.SerialDescriptor descriptor;

    @Override
    public kotlinx.serialization.KSerializer[] childSerializers() {
        // Slot 0 accepts null strings. Slot 1 reuses the response's lazily created map serializer,
        // so every use shares one instance.
        return new kotlinx.serialization.KSerializer[]{kotlinx.serialization.builtins.BuiltinSerializersKt.getNullable(kotlinx.serialization.internal.StringSerializer.INSTANCE), (kotlinx.serialization.KSerializer) SdkOrganizationLoyaltyConfigResponse.serializers[1].getValue()};
    }

    @Override
    public kotlinx.serialization.descriptors.SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object deserialize(kotlinx.serialization.encoding.Decoder decoder) {
        kotlinx.serialization.descriptors.SerialDescriptor serialDescriptor = descriptor;
        kotlinx.serialization.encoding.CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        kotlin.Lazy[] lazyArr = SdkOrganizationLoyaltyConfigResponse.serializers;
        boolean decodeSequentially = beginStructure.decodeSequentially();
        String applePrivateKeyPem = null;
        Object googleKeys;
        // one bit per element that was present in the input
        int seenMask;
        // In sequential mode both elements are read in order and seenMask is 3 (1+2).
        if (decodeSequentially) {
            applePrivateKeyPem = beginStructure.decodeNullableSerializableElement(serialDescriptor, 0, kotlinx.serialization.internal.StringSerializer.INSTANCE, null);
            googleKeys = beginStructure.decodeSerializableElement(serialDescriptor, 1, (DeserializationStrategy) lazyArr[1].getValue(), null);
            seenMask = 3;
        } else {
            // Otherwise each reported index sets its bit until -1 arrives. Input holding only
            // googleKeys ends with seenMask 2 and applePrivateKeyPem null.
            int reading = 1;
            seenMask = 0;
            googleKeys = null;
            while (reading != 0) {
                int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                if (decodeElementIndex != -1) {
                    if (decodeElementIndex != 0) {
                        if (decodeElementIndex == 1) {
                            // The map decoded so far is passed as the previous value of the
                            // element.
                            googleKeys = beginStructure.decodeSerializableElement(serialDescriptor, 1, (DeserializationStrategy) lazyArr[1].getValue(), googleKeys);
                            seenMask |= 2;
                        } else {
                            throw new UnknownFieldException(decodeElementIndex);
                        }
                    } else {
                        applePrivateKeyPem = beginStructure.decodeNullableSerializableElement(serialDescriptor, 0, kotlinx.serialization.internal.StringSerializer.INSTANCE, applePrivateKeyPem);
                        seenMask |= 1;
                    }
                } else {
                    reading = 0;
                }
            }
        }
        beginStructure.endStructure(serialDescriptor);
        // googleKeys is cast to Map for the constructor, which takes the mask first.
        return new SdkOrganizationLoyaltyConfigResponse(seenMask, applePrivateKeyPem, (Map) googleKeys);
    }

    @Override
    public final void serialize(kotlinx.serialization.encoding.Encoder encoder, Object obj) {
        SdkOrganizationLoyaltyConfigResponse payKeysResponse = (SdkOrganizationLoyaltyConfigResponse) obj;
        kotlinx.serialization.descriptors.SerialDescriptor serialDescriptor = descriptor;
        kotlinx.serialization.encoding.CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        kotlin.Lazy[] lazyArr = SdkOrganizationLoyaltyConfigResponse.serializers;
        // Both elements are written on every call, applePrivateKeyPem as null when it has no
        // value, since neither is optional.
        beginStructure.encodeNullableSerializableElement(serialDescriptor, 0, kotlinx.serialization.internal.StringSerializer.INSTANCE, payKeysResponse.applePrivateKeyPem);
        beginStructure.encodeSerializableElement(serialDescriptor, 1, (SerializationStrategy) lazyArr[1].getValue(), payKeysResponse.googleKeys);
        beginStructure.endStructure(serialDescriptor);
    }

    static {
        kotlinx.serialization.internal.PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("te987dede4c86", INSTANCE, 2);
        // Both are added as required, so null is a value for applePrivateKeyPem, not permission to
        // omit it.
        pluginGeneratedSerialDescriptor.addElement("applePrivateKeyPem", false);
        pluginGeneratedSerialDescriptor.addElement("googleKeys", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }
}
