/*
 * Converts PaymentCardDetails to and from kotlinx.serialization form as six nullable string
 * elements. The static block builds one shared descriptor and the singleton once. deserialize
 * either reads every element in order, when the decoder allows sequential decoding, or loops over
 * element indices and records each arrival in a bit mask. It then passes that mask to the
 * PaymentCardDetails constructor with the values. serialize writes each element when it is
 * non-null or when the format asks for defaults.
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
import kotlinx.serialization.internal.StringSerializer;

public final class CardDetailsSerializer implements GeneratedSerializer {
    public static final CardDetailsSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        CardDetailsSerializer cardDetailsSerializer = new CardDetailsSerializer();
        INSTANCE = cardDetailsSerializer;
        // The element count of 6 must equal the number of addElement calls below, and their order
        // fixes the indices 0 to 5 used throughout this class.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("t01b519ab7ac3", cardDetailsSerializer, 6);
        // True marks each element optional in the descriptor, so a missing key is allowed on
        // decoding.
        pluginGeneratedSerialDescriptor.addElement("brand", true);
        pluginGeneratedSerialDescriptor.addElement("last4", true);
        pluginGeneratedSerialDescriptor.addElement("authorizationCode", true);
        pluginGeneratedSerialDescriptor.addElement("responseCode", true);
        pluginGeneratedSerialDescriptor.addElement("dedicatedFileName", true);
        pluginGeneratedSerialDescriptor.addElement("applicationName", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // Array order must follow the descriptor indices, and all six slots are the same nullable
        // string serializer.
        return new KSerializer[]{BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        String brand = null;
        String last4;
        String authorizationCode;
        String responseCode;
        String dedicatedFileName;
        String applicationName;
        int seenFields;
        // Sequential mode means the format supplies every element in descriptor order, so each one
        // is read by its fixed index with no lookup.
        if (beginStructure.decodeSequentially()) {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            brand = beginStructure.decodeNullableSerializableElement(serialDescriptor, 0, stringSerializer, null);
            last4 = beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, stringSerializer, null);
            authorizationCode = beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, stringSerializer, null);
            responseCode = beginStructure.decodeNullableSerializableElement(serialDescriptor, 3, stringSerializer, null);
            dedicatedFileName = beginStructure.decodeNullableSerializableElement(serialDescriptor, 4, stringSerializer, null);
            applicationName = beginStructure.decodeNullableSerializableElement(serialDescriptor, 5, stringSerializer, null);
            // 63 is binary 111111, one bit per element, marking all six as present.
            seenFields = 63;
        } else {
            boolean decoding = true;
            seenFields = 0;
            last4 = null;
            authorizationCode = null;
            responseCode = null;
            dedicatedFileName = null;
            applicationName = null;
            while (decoding) {
                // Returns the index of the next element in the input, or -1 once the structure has
                // no more elements.
                int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                switch (decodeElementIndex) {
                    case -1:
                        decoding = false;
                        break;
                    case 0:
                        // The previous value is passed in, but for a string the newly decoded
                        // value replaces it, so a repeated key keeps the last one.
                        brand = beginStructure.decodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, brand);
                        // Element n sets bit 1 << n: brand 1, last4 2, authorizationCode 4,
                        // responseCode 8, dedicatedFileName 16, applicationName 32. With only
                        // brand and responseCode present, the mask is 9.
                        seenFields |= 1;
                        break;
                    case 1:
                        last4 = beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, last4);
                        seenFields |= 2;
                        break;
                    case 2:
                        authorizationCode = beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, authorizationCode);
                        seenFields |= 4;
                        break;
                    case 3:
                        responseCode = beginStructure.decodeNullableSerializableElement(serialDescriptor, 3, StringSerializer.INSTANCE, responseCode);
                        seenFields |= 8;
                        break;
                    case 4:
                        dedicatedFileName = beginStructure.decodeNullableSerializableElement(serialDescriptor, 4, StringSerializer.INSTANCE, dedicatedFileName);
                        seenFields |= 16;
                        break;
                    case 5:
                        applicationName = beginStructure.decodeNullableSerializableElement(serialDescriptor, 5, StringSerializer.INSTANCE, applicationName);
                        seenFields |= 32;
                        break;
                    default:
                        // Any index outside 0 to 5 is not listed in the descriptor.
                        throw new UnknownFieldException(decodeElementIndex);
                }
            }
        }
        // endStructure closes the object only after every element has been consumed. An exception
        // thrown earlier skips it.
        beginStructure.endStructure(serialDescriptor);
        // The mask goes to the constructor with the values, so the constructor can tell which
        // elements were absent from the input.
        return new PaymentCardDetails(seenFields, brand, last4, authorizationCode, responseCode, dedicatedFileName, applicationName);
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        // A value of any other type fails here with ClassCastException.
        PaymentCardDetails cardDetails = (PaymentCardDetails) value;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // A null element is left out of the output unless the encoder asks for defaults to be
        // written, and a non-null element is always written. The same test repeats for each index
        // below.
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 0) || cardDetails.brand != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 0, stringSerializer, cardDetails.brand);
        }
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 1) || cardDetails.last4 != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 1, stringSerializer, cardDetails.last4);
        }
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 2) || cardDetails.authorizationCode != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 2, stringSerializer, cardDetails.authorizationCode);
        }
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 3) || cardDetails.responseCode != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 3, stringSerializer, cardDetails.responseCode);
        }
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 4) || cardDetails.dedicatedFileName != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 4, stringSerializer, cardDetails.dedicatedFileName);
        }
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 5) || cardDetails.applicationName != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 5, stringSerializer, cardDetails.applicationName);
        }
        beginStructure.endStructure(serialDescriptor);
    }
}
