/*
 * Converts RefundRequest to and from kotlinx.serialization form with five elements. refundReasonId
 * is required. sourcePaymentId, sourcePaymentToken, settlementAmount and refundToken are optional
 * and nullable. The serializers for the reason and the payment UUID come lazily from
 * RefundRequest.$childSerializers, and the strings and the long use built-in serializers.
 * deserialize builds a bit mask of the elements it saw and passes it to the constructor. serialize
 * always writes the reason and writes each nullable field only when it has a value or the encoder
 * asks for defaults.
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
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class RefundRequestSerializer implements GeneratedSerializer {
    private static final SerialDescriptor descriptor;

    public static final RefundRequestSerializer INSTANCE = new RefundRequestSerializer();

    static {
        // Element order fixes the indices used everywhere else in this class: 0 is the reason, 1
        // the payment id, 2 the payment token, 3 the amount and 4 the refund token.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("t1900d9f2ad90", INSTANCE, 5);
        // false marks refundReasonId as required. The four elements after it are declared with
        // true, so they are optional.
        pluginGeneratedSerialDescriptor.addElement("refundReasonId", false);
        pluginGeneratedSerialDescriptor.addElement("sourcePaymentId", true);
        pluginGeneratedSerialDescriptor.addElement("sourcePaymentToken", true);
        pluginGeneratedSerialDescriptor.addElement("settlementAmount", true);
        pluginGeneratedSerialDescriptor.addElement("refundToken", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final KSerializer<?>[] childSerializers() {
        Lazy[] lazyArr = RefundRequest.$childSerializers;
        // Only the reason serializer is kept non-nullable. The other four are wrapped with
        // getNullable to match their nullable fields.
        return new KSerializer[]{(KSerializer) lazyArr[0].getValue(), BuiltinSerializersKt.getNullable((KSerializer) lazyArr[1].getValue()), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        UUID uuid;
        String sourcePaymentToken;
        Long settlementAmount;
        String refundToken;
        RefundReason refundReason;
        int i2;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        // Slot 0 holds the reason serializer and slot 1 the UUID serializer. Both are resolved on
        // first getValue.
        Lazy[] lazyArr = RefundRequest.$childSerializers;
        if (beginStructure.decodeSequentially()) {
            refundReason = (RefundReason) beginStructure.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy) lazyArr[0].getValue(), null);
            uuid = (UUID) beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, (DeserializationStrategy) lazyArr[1].getValue(), null);
            sourcePaymentToken = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, null);
            settlementAmount = (Long) beginStructure.decodeNullableSerializableElement(serialDescriptor, 3, LongSerializer.INSTANCE, null);
            refundToken = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 4, StringSerializer.INSTANCE, null);
            // 31 is 1|2|4|8|16. Sequential mode reads all five elements, so all count as seen.
            i2 = 31;
        } else {
            // i gets bit 1, 2, 4, 8 or 16 for elements 0 to 4 as each one is read. For example,
            // input with only refundReasonId and settlementAmount ends with i = 1|8 = 9.
            int i = 0;
            boolean decoding = true;
            uuid = null;
            sourcePaymentToken = null;
            settlementAmount = null;
            refundToken = null;
            refundReason = null;
            while (decoding) {
                int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                if (decodeElementIndex != -1) {
                    if (decodeElementIndex == 0) {
                        // Each branch passes the value read so far as the old value. If a key
                        // repeats, the later read replaces the earlier one.
                        refundReason = (RefundReason) beginStructure.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy) lazyArr[0].getValue(), refundReason);
                        i |= 1;
                    } else if (decodeElementIndex == 1) {
                        uuid = (UUID) beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, (DeserializationStrategy) lazyArr[1].getValue(), uuid);
                        i |= 2;
                    } else if (decodeElementIndex == 2) {
                        sourcePaymentToken = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, sourcePaymentToken);
                        i |= 4;
                    } else if (decodeElementIndex == 3) {
                        settlementAmount = (Long) beginStructure.decodeNullableSerializableElement(serialDescriptor, 3, LongSerializer.INSTANCE, settlementAmount);
                        i |= 8;
                    } else if (decodeElementIndex == 4) {
                        refundToken = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 4, StringSerializer.INSTANCE, refundToken);
                        i |= 16;
                    } else {
                        // Indices above 4 do not exist in the descriptor and are rejected.
                        throw new UnknownFieldException(decodeElementIndex);
                    }
                } else {
                    // -1 from decodeElementIndex means no elements remain and ends the loop.
                    decoding = false;
                }
            }
            i2 = i;
        }
        beginStructure.endStructure(serialDescriptor);
        // Fields whose elements never appeared reach the constructor as null, with their bits
        // clear in i2.
        return new RefundRequest(i2, refundReason, uuid, sourcePaymentToken, settlementAmount, refundToken);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        RefundRequest refundRequest = (RefundRequest) obj;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        Lazy[] lazyArr = RefundRequest.$childSerializers;
        // The required reason is written on every call, with no default check.
        beginStructure.encodeSerializableElement(serialDescriptor, 0, (SerializationStrategy) lazyArr[0].getValue(), refundRequest.refundReasonId);
        // Each optional field is skipped when it is null, unless the encoder is configured to
        // write default values. In that case it is written even as null.
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 1) || refundRequest.sourcePaymentId != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 1, (SerializationStrategy) lazyArr[1].getValue(), refundRequest.sourcePaymentId);
        }
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 2) || refundRequest.sourcePaymentToken != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, refundRequest.sourcePaymentToken);
        }
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 3) || refundRequest.settlementAmount != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 3, LongSerializer.INSTANCE, refundRequest.settlementAmount);
        }
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 4) || refundRequest.refundToken != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 4, StringSerializer.INSTANCE, refundRequest.refundToken);
        }
        beginStructure.endStructure(serialDescriptor);
    }
}
