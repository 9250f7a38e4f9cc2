/*
 * Converts SdkPaymentCreatePostResponse objects to and from kotlinx.serialization formats through
 * a nineteen-element descriptor built once at class load. Six elements (indices 0, 2, 4, 5, 7 and
 * 9) use serializers taken lazily from the response class's childSerializers array, so that
 * array's positions must keep lining up with these indices. The remaining elements use the
 * built-in string, double or nullable string serializers. Decoding reads the elements in order or
 * by reported index and builds a bit mask of what it read, which goes to the response constructor
 * first. Encoding always writes the thirteen required elements, and writes the six nullable
 * trailing ones only when they are set or the format requests defaults.
 */
package com.brirovio.accept.internal;

import java.util.UUID;

import kotlin.Lazy;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class PaymentSerializer2 implements GeneratedSerializer {
    /**
     * Assigned before the static block runs, because static initializers run in textual order, so
     * the descriptor below receives a non-null serializer reference.
     */
    public static final PaymentSerializer2 INSTANCE = new PaymentSerializer2();
    private static final SerialDescriptor descriptor;

    static {
        // Nineteen elements; this count, the addElement calls, the childSerializers array length
        // and the nineteen-bit mask in deserialize must all agree.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("t2a7435c12ba9", INSTANCE, 19);
        pluginGeneratedSerialDescriptor.addElement("paymentId", false);
        pluginGeneratedSerialDescriptor.addElement("paymentToken", false);
        pluginGeneratedSerialDescriptor.addElement("statusId", false);
        pluginGeneratedSerialDescriptor.addElement("locationToken", false);
        pluginGeneratedSerialDescriptor.addElement("terminalId", false);
        pluginGeneratedSerialDescriptor.addElement("paymentMethodId", false);
        pluginGeneratedSerialDescriptor.addElement("requestedAmount", false);
        pluginGeneratedSerialDescriptor.addElement("requestedCurrencyId", false);
        pluginGeneratedSerialDescriptor.addElement("settlementAmount", false);
        pluginGeneratedSerialDescriptor.addElement("settlementCurrencyId", false);
        pluginGeneratedSerialDescriptor.addElement("fxRate", false);
        pluginGeneratedSerialDescriptor.addElement("createdAt", false);
        pluginGeneratedSerialDescriptor.addElement("receiptUrl", false);
        // Elements 13 through 18 are optional and may be missing from input; elements 0 through 12
        // are required.
        pluginGeneratedSerialDescriptor.addElement("stripeLocationId", true);
        pluginGeneratedSerialDescriptor.addElement("stripePaymentIntentId", true);
        pluginGeneratedSerialDescriptor.addElement("paymentQrCodeContent", true);
        pluginGeneratedSerialDescriptor.addElement("referenceInfo", true);
        pluginGeneratedSerialDescriptor.addElement("processedAt", true);
        pluginGeneratedSerialDescriptor.addElement("processorTransactionSecret", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public KSerializer[] childSerializers() {
        // Each Lazy entry is resolved through getValue. Only positions 0, 2, 4, 5, 7 and 9 of the
        // array are read here; the other elements use built-in serializers instead.
        Lazy[] lazyArr = SdkPaymentCreatePostResponse.childSerializers;
        // Element types by index: UUID, string, status, string, UUID, payment method, string,
        // currency, string, currency, double, two strings, then six nullable strings.
        return new KSerializer[]{(KSerializer) lazyArr[0].getValue(), StringSerializer.INSTANCE, (KSerializer) lazyArr[2].getValue(), StringSerializer.INSTANCE, (KSerializer) lazyArr[4].getValue(), (KSerializer) lazyArr[5].getValue(), StringSerializer.INSTANCE, (KSerializer) lazyArr[7].getValue(), StringSerializer.INSTANCE, (KSerializer) lazyArr[9].getValue(), DoubleSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Builds a SdkPaymentCreatePostResponse from the decoder's structure; an index outside 0..18
     * from the decoder raises UnknownFieldException.
     */
    @Override
    public Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder compositeDecoderBeginStructure = decoder.beginStructure(serialDescriptor);
        // This is the same lazy array that serialize and childSerializers read, so all three paths
        // agree on the serializer for each element.
        Lazy[] lazyArr = SdkPaymentCreatePostResponse.childSerializers;
        UUID paymentId;
        String paymentToken;
        SdkPaymentLocationPostResponseStatusId statusId;
        String locationToken;
        UUID terminalId;
        PaymentMethod paymentMethodId;
        String requestedAmount;
        SdkCurrenciesGetResponseCurrency requestedCurrencyId;
        String settlementAmount;
        SdkCurrenciesGetResponseCurrency settlementCurrencyId;
        double fxRate;
        String createdAt;
        String receiptUrl;
        String stripeLocationId;
        String stripePaymentIntentId;
        String paymentQrCodeContent;
        String referenceInfo;
        String processedAt;
        String processorTransactionSecret;
        // Bit mask of the elements that were read from the input
        int i;
        // A format that answers true supplies all nineteen elements in declaration order, so the
        // loop over element indices is skipped.
        if (compositeDecoderBeginStructure.decodeSequentially()) {
            // null is passed as the previous value because nothing has been decoded for this
            // element yet.
            paymentId = (UUID) compositeDecoderBeginStructure.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy) lazyArr[0].getValue(), null);
            paymentToken = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 1);
            statusId = (SdkPaymentLocationPostResponseStatusId) compositeDecoderBeginStructure.decodeSerializableElement(serialDescriptor, 2, (DeserializationStrategy) lazyArr[2].getValue(), null);
            locationToken = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 3);
            terminalId = (UUID) compositeDecoderBeginStructure.decodeSerializableElement(serialDescriptor, 4, (DeserializationStrategy) lazyArr[4].getValue(), null);
            paymentMethodId = (PaymentMethod) compositeDecoderBeginStructure.decodeSerializableElement(serialDescriptor, 5, (DeserializationStrategy) lazyArr[5].getValue(), null);
            requestedAmount = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 6);
            requestedCurrencyId = (SdkCurrenciesGetResponseCurrency) compositeDecoderBeginStructure.decodeSerializableElement(serialDescriptor, 7, (DeserializationStrategy) lazyArr[7].getValue(), null);
            settlementAmount = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 8);
            settlementCurrencyId = (SdkCurrenciesGetResponseCurrency) compositeDecoderBeginStructure.decodeSerializableElement(serialDescriptor, 9, (DeserializationStrategy) lazyArr[9].getValue(), null);
            // fxRate is a primitive double read directly, not through a serializer.
            fxRate = compositeDecoderBeginStructure.decodeDoubleElement(serialDescriptor, 10);
            createdAt = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 11);
            receiptUrl = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 12);
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            stripeLocationId = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(serialDescriptor, 13, stringSerializer, null);
            stripePaymentIntentId = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(serialDescriptor, 14, stringSerializer, null);
            paymentQrCodeContent = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(serialDescriptor, 15, stringSerializer, null);
            referenceInfo = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(serialDescriptor, 16, stringSerializer, null);
            processedAt = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(serialDescriptor, 17, stringSerializer, null);
            processorTransactionSecret = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(serialDescriptor, 18, stringSerializer, null);
            // 524287 is 2^19 - 1, one set bit for each of the nineteen elements read above.
            i = 524287;
        } else {
            boolean z = true;
            paymentId = null;
            paymentToken = null;
            statusId = null;
            locationToken = null;
            terminalId = null;
            paymentMethodId = null;
            requestedAmount = null;
            requestedCurrencyId = null;
            settlementAmount = null;
            settlementCurrencyId = null;
            // fxRate cannot be null, so it holds 0.0 until element 10 is read; only the mask, not
            // the value, tells whether fxRate was present.
            fxRate = 0.0d;
            createdAt = null;
            receiptUrl = null;
            stripeLocationId = null;
            stripePaymentIntentId = null;
            paymentQrCodeContent = null;
            referenceInfo = null;
            processedAt = null;
            processorTransactionSecret = null;
            i = 0;
            while (z) {
                // Returns the index of the next element found in the input, in input order; -1
                // means the structure has no more elements.
                int iDecodeElementIndex = compositeDecoderBeginStructure.decodeElementIndex(serialDescriptor);
                switch (iDecodeElementIndex) {
                    case -1:
                        z = false;
                        continue;
                    case 0:
                        // The prior value is passed back, so a duplicate paymentId gives the
                        // decoder the earlier UUID, and the returned one replaces it.
                        paymentId = (UUID) compositeDecoderBeginStructure.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy) lazyArr[0].getValue(), paymentId);
                        // Bits run as 1 << index: paymentId is bit 0 (1) and
                        // processorTransactionSecret is bit 18 (262144). A response lacking all
                        // six optional elements ends with mask 8191, the low thirteen bits.
                        i |= 1;
                        continue;
                    case 1:
                        paymentToken = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 1);
                        i |= 2;
                        continue;
                    case 2:
                        statusId = (SdkPaymentLocationPostResponseStatusId) compositeDecoderBeginStructure.decodeSerializableElement(serialDescriptor, 2, (DeserializationStrategy) lazyArr[2].getValue(), statusId);
                        i |= 4;
                        continue;
                    case 3:
                        locationToken = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 3);
                        i |= 8;
                        continue;
                    case 4:
                        terminalId = (UUID) compositeDecoderBeginStructure.decodeSerializableElement(serialDescriptor, 4, (DeserializationStrategy) lazyArr[4].getValue(), terminalId);
                        i |= 16;
                        continue;
                    case 5:
                        paymentMethodId = (PaymentMethod) compositeDecoderBeginStructure.decodeSerializableElement(serialDescriptor, 5, (DeserializationStrategy) lazyArr[5].getValue(), paymentMethodId);
                        i |= 32;
                        continue;
                    case 6:
                        requestedAmount = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 6);
                        i |= 64;
                        continue;
                    case 7:
                        requestedCurrencyId = (SdkCurrenciesGetResponseCurrency) compositeDecoderBeginStructure.decodeSerializableElement(serialDescriptor, 7, (DeserializationStrategy) lazyArr[7].getValue(), requestedCurrencyId);
                        i |= 128;
                        continue;
                    case 8:
                        settlementAmount = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 8);
                        i |= 256;
                        continue;
                    case 9:
                        settlementCurrencyId = (SdkCurrenciesGetResponseCurrency) compositeDecoderBeginStructure.decodeSerializableElement(serialDescriptor, 9, (DeserializationStrategy) lazyArr[9].getValue(), settlementCurrencyId);
                        i |= 512;
                        continue;
                    case 10:
                        // Marks bit 10 (1024) so that a genuine 0.0 rate read from input can be
                        // told apart from the untouched starting value.
                        fxRate = compositeDecoderBeginStructure.decodeDoubleElement(serialDescriptor, 10);
                        i |= 1024;
                        continue;
                    case 11:
                        createdAt = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 11);
                        i |= 2048;
                        continue;
                    case 12:
                        receiptUrl = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 12);
                        i |= 4096;
                        continue;
                    case 13:
                        // The nullable string decode may return null, which is stored as is; the
                        // bit is set anyway, because the element did appear in the input.
                        stripeLocationId = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(serialDescriptor, 13, StringSerializer.INSTANCE, stripeLocationId);
                        i |= 8192;
                        continue;
                    case 14:
                        stripePaymentIntentId = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(serialDescriptor, 14, StringSerializer.INSTANCE, stripePaymentIntentId);
                        i |= 16384;
                        continue;
                    case 15:
                        paymentQrCodeContent = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(serialDescriptor, 15, StringSerializer.INSTANCE, paymentQrCodeContent);
                        i |= 32768;
                        continue;
                    case 16:
                        referenceInfo = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(serialDescriptor, 16, StringSerializer.INSTANCE, referenceInfo);
                        i |= 65536;
                        continue;
                    case 17:
                        processedAt = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(serialDescriptor, 17, StringSerializer.INSTANCE, processedAt);
                        i |= 131072;
                        continue;
                    case 18:
                        processorTransactionSecret = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(serialDescriptor, 18, StringSerializer.INSTANCE, processorTransactionSecret);
                        i |= 262144;
                        continue;
                    // Any index other than -1 through 18 aborts decoding instead of being ignored.
                    default:
                        throw new UnknownFieldException(iDecodeElementIndex);
                }
            }
        }
        // Called on both decode paths after the last element, before the response object is built.
        compositeDecoderBeginStructure.endStructure(serialDescriptor);
        // The mask is the first constructor argument, followed by the nineteen values in element
        // order.
        return new SdkPaymentCreatePostResponse(i, paymentId, paymentToken, statusId, locationToken, terminalId, paymentMethodId, requestedAmount, requestedCurrencyId, settlementAmount, settlementCurrencyId, fxRate, createdAt, receiptUrl, stripeLocationId, stripePaymentIntentId, paymentQrCodeContent, referenceInfo, processedAt, processorTransactionSecret);
    }

    @Override
    public void serialize(Encoder encoder, Object obj) {
        // The cast throws ClassCastException for any object that is not a
        // SdkPaymentCreatePostResponse.
        SdkPaymentCreatePostResponse response = (SdkPaymentCreatePostResponse) obj;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder compositeEncoderBeginStructure = encoder.beginStructure(serialDescriptor);
        // Serializers for the non-string elements come from the same lazy array used when
        // decoding, keeping both directions consistent.
        Lazy[] lazyArr = SdkPaymentCreatePostResponse.childSerializers;
        compositeEncoderBeginStructure.encodeSerializableElement(serialDescriptor, 0, (SerializationStrategy) lazyArr[0].getValue(), response.paymentId);
        compositeEncoderBeginStructure.encodeStringElement(serialDescriptor, 1, response.paymentToken);
        compositeEncoderBeginStructure.encodeSerializableElement(serialDescriptor, 2, (SerializationStrategy) lazyArr[2].getValue(), response.statusId);
        compositeEncoderBeginStructure.encodeStringElement(serialDescriptor, 3, response.locationToken);
        compositeEncoderBeginStructure.encodeSerializableElement(serialDescriptor, 4, (SerializationStrategy) lazyArr[4].getValue(), response.terminalId);
        compositeEncoderBeginStructure.encodeSerializableElement(serialDescriptor, 5, (SerializationStrategy) lazyArr[5].getValue(), response.paymentMethodId);
        compositeEncoderBeginStructure.encodeStringElement(serialDescriptor, 6, response.requestedAmount);
        compositeEncoderBeginStructure.encodeSerializableElement(serialDescriptor, 7, (SerializationStrategy) lazyArr[7].getValue(), response.requestedCurrencyId);
        compositeEncoderBeginStructure.encodeStringElement(serialDescriptor, 8, response.settlementAmount);
        compositeEncoderBeginStructure.encodeSerializableElement(serialDescriptor, 9, (SerializationStrategy) lazyArr[9].getValue(), response.settlementCurrencyId);
        // fxRate is written as a raw double; a value of 0.0 is encoded like any other value.
        compositeEncoderBeginStructure.encodeDoubleElement(serialDescriptor, 10, response.fxRate);
        compositeEncoderBeginStructure.encodeStringElement(serialDescriptor, 11, response.createdAt);
        compositeEncoderBeginStructure.encodeStringElement(serialDescriptor, 12, response.receiptUrl);
        // Each optional element is skipped when null unless the format asks for defaults; for
        // example, with defaults off, a response whose only optional value is paymentQrCodeContent
        // writes element 15 and omits 13, 14, 16, 17 and 18.
        if (compositeEncoderBeginStructure.shouldEncodeElementDefault(serialDescriptor, 13) || response.stripeLocationId != null) {
            compositeEncoderBeginStructure.encodeNullableSerializableElement(serialDescriptor, 13, StringSerializer.INSTANCE, response.stripeLocationId);
        }
        if (compositeEncoderBeginStructure.shouldEncodeElementDefault(serialDescriptor, 14) || response.stripePaymentIntentId != null) {
            compositeEncoderBeginStructure.encodeNullableSerializableElement(serialDescriptor, 14, StringSerializer.INSTANCE, response.stripePaymentIntentId);
        }
        if (compositeEncoderBeginStructure.shouldEncodeElementDefault(serialDescriptor, 15) || response.paymentQrCodeContent != null) {
            compositeEncoderBeginStructure.encodeNullableSerializableElement(serialDescriptor, 15, StringSerializer.INSTANCE, response.paymentQrCodeContent);
        }
        if (compositeEncoderBeginStructure.shouldEncodeElementDefault(serialDescriptor, 16) || response.referenceInfo != null) {
            compositeEncoderBeginStructure.encodeNullableSerializableElement(serialDescriptor, 16, StringSerializer.INSTANCE, response.referenceInfo);
        }
        if (compositeEncoderBeginStructure.shouldEncodeElementDefault(serialDescriptor, 17) || response.processedAt != null) {
            compositeEncoderBeginStructure.encodeNullableSerializableElement(serialDescriptor, 17, StringSerializer.INSTANCE, response.processedAt);
        }
        if (compositeEncoderBeginStructure.shouldEncodeElementDefault(serialDescriptor, 18) || response.processorTransactionSecret != null) {
            compositeEncoderBeginStructure.encodeNullableSerializableElement(serialDescriptor, 18, StringSerializer.INSTANCE, response.processorTransactionSecret);
        }
        // Closes the structure opened above; it must come after the last element is written.
        compositeEncoderBeginStructure.endStructure(serialDescriptor);
    }
}
