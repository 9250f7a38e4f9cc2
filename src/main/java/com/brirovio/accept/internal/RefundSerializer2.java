/*
 * Converts a thirteen-element refund response to and from kotlinx.serialization formats, using one
 * shared INSTANCE and one descriptor whose element order fixes the indices 0 to 12 used everywhere
 * else. UUID and enum-like elements take their serializers from
 * SdkPaymentRefundPostResponse.lazyChildSerializers, while plain strings and the double use
 * built-in serializers. deserialize collects each element into a local and sets a bit in a mask,
 * then passes both to the response constructor. serialize writes the fields back in the same index
 * order, skipping the two optional nullable strings when they are null.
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

public final class RefundSerializer2 implements GeneratedSerializer {
    public static final RefundSerializer2 INSTANCE;
    private static final SerialDescriptor descriptor;

    @Override
    public final KSerializer[] childSerializers() {
        // Returns one serializer per element in descriptor order, so positions must line up with
        // the indices used in deserialize and serialize. Entries 1, 4, 6 and 10 are plain strings
        // and 8 is the double, so the lazy array is read only at 0, 2, 3, 5, 7 and 9; elements 11
        // and 12 are wrapped as nullable because they may hold null.
        Lazy[] serializers = SdkPaymentRefundPostResponse.lazyChildSerializers;
        return new KSerializer[]{
                (KSerializer)serializers[0].getValue(),
                StringSerializer.INSTANCE,
                (KSerializer)serializers[2].getValue(),
                (KSerializer)serializers[3].getValue(),
                StringSerializer.INSTANCE,
                (KSerializer)serializers[5].getValue(),
                StringSerializer.INSTANCE,
                (KSerializer)serializers[7].getValue(),
                DoubleSerializer.INSTANCE,
                (KSerializer)serializers[9].getValue(),
                StringSerializer.INSTANCE,
                BuiltinSerializersKt.getNullable((KSerializer)StringSerializer.INSTANCE),
                BuiltinSerializersKt.getNullable((KSerializer)StringSerializer.INSTANCE)
        };
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
        // Each kotlin.Lazy entry computes its serializer on the first getValue call and returns
        // the same one afterwards.
        Lazy[] serializers = SdkPaymentRefundPostResponse.lazyChildSerializers;
        UUID refundId = null;
        String refundToken = null;
        PaymentStatus paymentStatus = null;
        PaymentMethod paymentMethod = null;
        String requestedAmount = null;
        Currency requestedCurrency = null;
        String settlementAmount = null;
        Currency settlementCurrency = null;
        // Locals start empty, so an element absent from the input leaves its local at null, or 0.0
        // for fxRate, with its mask bit clear; the constructor receives both the values and the
        // mask.
        double fxRate = 0.0;
        RefundReason refundReason = null;
        String createdAt = null;
        String processorRefundId = null;
        String processedAt = null;
        // Bit i is set when element i has been read; for example, reading only refundId (bit 0)
        // and fxRate (bit 8) gives 1 | 256 = 257.
        int seenMask = 0;
        // Formats that guarantee every element in declared order let the decoder skip the index
        // loop; the previous value passed is null since nothing has been read yet.
        if (compositeDecoder.decodeSequentially()) {
            refundId = (UUID)compositeDecoder.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy)serializers[0].getValue(), null);
            refundToken = compositeDecoder.decodeStringElement(serialDescriptor, 1);
            paymentStatus = (PaymentStatus)compositeDecoder.decodeSerializableElement(serialDescriptor, 2, (DeserializationStrategy)serializers[2].getValue(), null);
            paymentMethod = (PaymentMethod)compositeDecoder.decodeSerializableElement(serialDescriptor, 3, (DeserializationStrategy)serializers[3].getValue(), null);
            requestedAmount = compositeDecoder.decodeStringElement(serialDescriptor, 4);
            requestedCurrency = (Currency)compositeDecoder.decodeSerializableElement(serialDescriptor, 5, (DeserializationStrategy)serializers[5].getValue(), null);
            settlementAmount = compositeDecoder.decodeStringElement(serialDescriptor, 6);
            settlementCurrency = (Currency)compositeDecoder.decodeSerializableElement(serialDescriptor, 7, (DeserializationStrategy)serializers[7].getValue(), null);
            fxRate = compositeDecoder.decodeDoubleElement(serialDescriptor, 8);
            refundReason = (RefundReason)compositeDecoder.decodeSerializableElement(serialDescriptor, 9, (DeserializationStrategy)serializers[9].getValue(), null);
            createdAt = compositeDecoder.decodeStringElement(serialDescriptor, 10);
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            // Elements 11 and 12 use the nullable decode call, so an explicit null in the input is
            // accepted as a value.
            processorRefundId = (String)compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 11, (DeserializationStrategy)stringSerializer, null);
            processedAt = (String)compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 12, (DeserializationStrategy)stringSerializer, null);
            // all 13 elements present
            seenMask = 8191;
        } else {
            boolean reading = true;
            while (reading) {
                // Otherwise the format reports which element comes next, in any order. -1 ends the
                // loop, and an index outside 0 to 12 throws UnknownFieldException.
                int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                switch (index) {
                    default: {
                        throw new UnknownFieldException(index);
                    }
                    case -1: {
                        reading = false;
                        break;
                    }
                    case 0: {
                        // The current value is passed as the previous value, so a key that appears
                        // twice can build on what was decoded first; the bit is ORed, so a repeat
                        // leaves the mask unchanged.
                        refundId = (UUID)compositeDecoder.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy)serializers[0].getValue(), refundId);
                        seenMask |= 1;
                        break;
                    }
                    case 1: {
                        // Primitive and string elements are simply overwritten by a later
                        // duplicate.
                        refundToken = compositeDecoder.decodeStringElement(serialDescriptor, 1);
                        seenMask |= 2;
                        break;
                    }
                    case 2: {
                        paymentStatus = (PaymentStatus)compositeDecoder.decodeSerializableElement(serialDescriptor, 2, (DeserializationStrategy)serializers[2].getValue(), paymentStatus);
                        seenMask |= 4;
                        break;
                    }
                    case 3: {
                        paymentMethod = (PaymentMethod)compositeDecoder.decodeSerializableElement(serialDescriptor, 3, (DeserializationStrategy)serializers[3].getValue(), paymentMethod);
                        seenMask |= 8;
                        break;
                    }
                    case 4: {
                        requestedAmount = compositeDecoder.decodeStringElement(serialDescriptor, 4);
                        seenMask |= 16;
                        break;
                    }
                    case 5: {
                        requestedCurrency = (Currency)compositeDecoder.decodeSerializableElement(serialDescriptor, 5, (DeserializationStrategy)serializers[5].getValue(), requestedCurrency);
                        seenMask |= 32;
                        break;
                    }
                    case 6: {
                        settlementAmount = compositeDecoder.decodeStringElement(serialDescriptor, 6);
                        seenMask |= 64;
                        break;
                    }
                    case 7: {
                        settlementCurrency = (Currency)compositeDecoder.decodeSerializableElement(serialDescriptor, 7, (DeserializationStrategy)serializers[7].getValue(), settlementCurrency);
                        seenMask |= 128;
                        break;
                    }
                    case 8: {
                        // fxRate is a primitive double, so whether it was present can only be told
                        // from bit 256, not from its value.
                        fxRate = compositeDecoder.decodeDoubleElement(serialDescriptor, 8);
                        seenMask |= 256;
                        break;
                    }
                    case 9: {
                        refundReason = (RefundReason)compositeDecoder.decodeSerializableElement(serialDescriptor, 9, (DeserializationStrategy)serializers[9].getValue(), refundReason);
                        seenMask |= 512;
                        break;
                    }
                    case 10: {
                        createdAt = compositeDecoder.decodeStringElement(serialDescriptor, 10);
                        seenMask |= 1024;
                        break;
                    }
                    case 11: {
                        processorRefundId = (String)compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 11, (DeserializationStrategy)StringSerializer.INSTANCE, processorRefundId);
                        seenMask |= 2048;
                        break;
                    }
                    case 12: {
                        processedAt = (String)compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 12, (DeserializationStrategy)StringSerializer.INSTANCE, processedAt);
                        // As the last case, control falls out of the switch and the loop asks for
                        // the next index.
                        seenMask |= 4096;
                    }
                }
            }
        }
        // Both decoding paths reach endStructure, which lets the format close the structure before
        // the response is built.
        compositeDecoder.endStructure(serialDescriptor);
        // Arguments follow descriptor order, with the mask first.
        return new SdkPaymentRefundPostResponse(seenMask, refundId, refundToken, paymentStatus, paymentMethod, requestedAmount, requestedCurrency, settlementAmount, settlementCurrency, fxRate, refundReason, createdAt, processorRefundId, processedAt);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object object) {
        SdkPaymentRefundPostResponse sdkPaymentRefundPostResponse = (SdkPaymentRefundPostResponse)object;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
        Lazy[] serializers = SdkPaymentRefundPostResponse.lazyChildSerializers;
        // Elements 0 through 10 are always written in index order, whatever their values.
        compositeEncoder.encodeSerializableElement(serialDescriptor, 0, (SerializationStrategy)serializers[0].getValue(), sdkPaymentRefundPostResponse.refundId);
        compositeEncoder.encodeStringElement(serialDescriptor, 1, sdkPaymentRefundPostResponse.refundToken);
        compositeEncoder.encodeSerializableElement(serialDescriptor, 2, (SerializationStrategy)serializers[2].getValue(), sdkPaymentRefundPostResponse.statusId);
        compositeEncoder.encodeSerializableElement(serialDescriptor, 3, (SerializationStrategy)serializers[3].getValue(), sdkPaymentRefundPostResponse.paymentMethodId);
        compositeEncoder.encodeStringElement(serialDescriptor, 4, sdkPaymentRefundPostResponse.requestedAmount);
        compositeEncoder.encodeSerializableElement(serialDescriptor, 5, (SerializationStrategy)serializers[5].getValue(), sdkPaymentRefundPostResponse.requestedCurrencyId);
        compositeEncoder.encodeStringElement(serialDescriptor, 6, sdkPaymentRefundPostResponse.settlementAmount);
        compositeEncoder.encodeSerializableElement(serialDescriptor, 7, (SerializationStrategy)serializers[7].getValue(), sdkPaymentRefundPostResponse.settlementCurrencyId);
        compositeEncoder.encodeDoubleElement(serialDescriptor, 8, sdkPaymentRefundPostResponse.fxRate);
        compositeEncoder.encodeSerializableElement(serialDescriptor, 9, (SerializationStrategy)serializers[9].getValue(), sdkPaymentRefundPostResponse.refundReasonId);
        compositeEncoder.encodeStringElement(serialDescriptor, 10, sdkPaymentRefundPostResponse.createdAt);
        // processorRefundId is optional. It is written when it is non-null, or when it is null
        // only if the format asks for default values to be encoded; otherwise it is left out of
        // the output.
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 11) || sdkPaymentRefundPostResponse.processorRefundId != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 11, (SerializationStrategy)StringSerializer.INSTANCE, sdkPaymentRefundPostResponse.processorRefundId);
        }
        // processedAt follows the same rule at index 12.
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 12) || sdkPaymentRefundPostResponse.processedAt != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 12, (SerializationStrategy)StringSerializer.INSTANCE, sdkPaymentRefundPostResponse.processedAt);
        }
        compositeEncoder.endStructure(serialDescriptor);
    }

    static {
        // INSTANCE is set before the descriptor is built because the descriptor holds the
        // serializer; 13 is the element count, matching the array in childSerializers.
        RefundSerializer2 serializer = new RefundSerializer2();
        INSTANCE = serializer;
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("t3f94d885c87f", (GeneratedSerializer)serializer, 13);
        // Each addElement call assigns the next index, starting at 0, and the false flag marks the
        // element as required.
        serialDescriptor.addElement("refundId", false);
        serialDescriptor.addElement("refundToken", false);
        serialDescriptor.addElement("statusId", false);
        serialDescriptor.addElement("paymentMethodId", false);
        serialDescriptor.addElement("requestedAmount", false);
        serialDescriptor.addElement("requestedCurrencyId", false);
        serialDescriptor.addElement("settlementAmount", false);
        serialDescriptor.addElement("settlementCurrencyId", false);
        serialDescriptor.addElement("fxRate", false);
        serialDescriptor.addElement("refundReasonId", false);
        serialDescriptor.addElement("createdAt", false);
        // Only the last two elements are marked optional, matching the two fields that serialize
        // may skip.
        serialDescriptor.addElement("processorRefundId", true);
        serialDescriptor.addElement("processedAt", true);
        descriptor = serialDescriptor;
    }
}
