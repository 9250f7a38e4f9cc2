/*
 * Converts SdkOnboardingProfileGetResponse to and from kotlinx.serialization form as a single
 * optional, nullable "data" element. BusinessRegistrationSerializer handles that element's
 * contents. deserialize returns the value together with a mask recording whether "data" was
 * present. serialize writes "data" only when it is non-null or when the encoder asks for default
 * values.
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
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class DataWrapperSerializer implements GeneratedSerializer {
    private static final SerialDescriptor descriptor;

    public static final DataWrapperSerializer INSTANCE = new DataWrapperSerializer();

    static {
        // Declares one element. The serial name string is used as given. The true flag marks
        // "data" as optional, so input may leave it out.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("tc96869f6fa1f", INSTANCE, 1);
        pluginGeneratedSerialDescriptor.addElement("data", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final KSerializer<?>[] childSerializers() {
        // Wraps the nested serializer as nullable, because "data" may be null both in the input
        // and in the object.
        return new KSerializer[]{BuiltinSerializersKt.getNullable(BusinessRegistrationSerializer.INSTANCE)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SdkOnboardingProfileGetResponseData sdkOnboardingProfileGetResponseData;
        int i;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        // i2 serves as the loop flag in the non-sequential path. It starts at 1 and drops to 0
        // when decodeElementIndex reports that no elements remain.
        int i2 = 1;
        // In sequential mode the decoder gives the elements in declaration order, so element 0 is
        // read directly without asking for an index.
        if (beginStructure.decodeSequentially()) {
            sdkOnboardingProfileGetResponseData = (SdkOnboardingProfileGetResponseData) beginStructure.decodeNullableSerializableElement(serialDescriptor, 0, BusinessRegistrationSerializer.INSTANCE, null);
        } else {
            sdkOnboardingProfileGetResponseData = null;
            // i3 becomes the presence mask: bit 0 is set only if "data" was actually read. For
            // example, input of {} leaves it at 0, and input with "data":null sets it to 1.
            int i3 = 0;
            while (i2 != 0) {
                int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                // -1 is CompositeDecoder's marker that no elements remain. It ends the loop rather
                // than being treated as an index.
                if (decodeElementIndex != -1) {
                    if (decodeElementIndex == 0) {
                        sdkOnboardingProfileGetResponseData = (SdkOnboardingProfileGetResponseData) beginStructure.decodeNullableSerializableElement(serialDescriptor, 0, BusinessRegistrationSerializer.INSTANCE, sdkOnboardingProfileGetResponseData);
                        i3 = 1;
                    } else {
                        // The descriptor has only index 0, so any other index is rejected instead
                        // of being ignored.
                        throw new UnknownFieldException(decodeElementIndex);
                    }
                } else {
                    i2 = 0;
                }
            }
            i = i3;
            beginStructure.endStructure(serialDescriptor);
            return new SdkOnboardingProfileGetResponse(i, sdkOnboardingProfileGetResponseData);
        }
        // In sequential mode the element is always read, so the mask is set to 1 without checking.
        i = 1;
        beginStructure.endStructure(serialDescriptor);
        return new SdkOnboardingProfileGetResponse(i, sdkOnboardingProfileGetResponseData);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        SdkOnboardingProfileGetResponse sdkOnboardingProfileGetResponse = (SdkOnboardingProfileGetResponse) obj;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        // Leaves "data" out when it is null, unless the encoder is configured to write default
        // values as well.
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 0) || sdkOnboardingProfileGetResponse.data != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 0, BusinessRegistrationSerializer.INSTANCE, sdkOnboardingProfileGetResponse.data);
        }
        beginStructure.endStructure(serialDescriptor);
    }
}
