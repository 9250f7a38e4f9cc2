/*
 * Reads and writes SdkPaymentStatusGetResponse as a twenty-element structure whose order and
 * indices the static descriptor fixes once; elements 0 to 13 are required and 14 to 19 are
 * optional. childSerializers, deserialize and serialize all use that index order. The UUID,
 * status, method, currency and list elements take their serializers from the lazily filled
 * SdkPaymentStatusGetResponse.childSerializers at the same index, while strings, the double,
 * merchantDetails and the three detail objects use fixed serializer instances. Decoding collects
 * the values plus a bit mask of seen elements and passes both to the response constructor.
 * Encoding writes the required elements every time, and writes an optional one only when it is
 * non-null or the format asks for defaults.
 */
package com.brirovio.accept.internal;

import java.util.List;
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

public final class PaymentSerializer implements GeneratedSerializer {
    /**
     * This is the single shared instance. The static block passes it to the descriptor, and Java's
     * textual order of static initialisation ensures it is already set when that block runs.
     */
    public static final PaymentSerializer INSTANCE = new PaymentSerializer();
    private static final SerialDescriptor descriptor;

    static {
        // Twenty elements are declared, and each addElement call takes the next index. Reordering
        // these calls would renumber every element and break the index-based reads and writes
        // below.
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("t48763e2161bc", INSTANCE, 20);
        serialDescriptor.addElement("paymentId", false);
        serialDescriptor.addElement("paymentToken", false);
        serialDescriptor.addElement("terminalId", false);
        serialDescriptor.addElement("statusId", false);
        serialDescriptor.addElement("paymentMethodId", false);
        serialDescriptor.addElement("requestedAmount", false);
        serialDescriptor.addElement("requestedCurrencyId", false);
        serialDescriptor.addElement("settlementAmount", false);
        serialDescriptor.addElement("settlementCurrencyId", false);
        serialDescriptor.addElement("fxRate", false);
        serialDescriptor.addElement("createdAt", false);
        serialDescriptor.addElement("merchantDetails", false);
        serialDescriptor.addElement("refunds", false);
        serialDescriptor.addElement("receiptUrl", false);
        // The true flag marks this element and the five after it as optional, which is what lets
        // serialize skip them when they are null.
        serialDescriptor.addElement("referenceInfo", true);
        serialDescriptor.addElement("processedAt", true);
        serialDescriptor.addElement("chargedAt", true);
        serialDescriptor.addElement("cardDetails", true);
        serialDescriptor.addElement("bankDetails", true);
        serialDescriptor.addElement("cryptoDetails", true);
        descriptor = serialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        Lazy[] childSerializers = SdkPaymentStatusGetResponse.childSerializers;
        Object[] serializers = new KSerializer[20];
        serializers[0] = childSerializers[0].getValue();
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        serializers[1] = stringSerializer;
        serializers[2] = childSerializers[2].getValue();
        serializers[3] = childSerializers[3].getValue();
        serializers[4] = childSerializers[4].getValue();
        serializers[5] = stringSerializer;
        serializers[6] = childSerializers[6].getValue();
        serializers[7] = stringSerializer;
        serializers[8] = childSerializers[8].getValue();
        serializers[9] = DoubleSerializer.INSTANCE;
        serializers[10] = stringSerializer;
        serializers[11] = MerchantDetailsSerializer.INSTANCE;
        serializers[12] = childSerializers[12].getValue();
        serializers[13] = stringSerializer;
        // Slots 14 to 19 are wrapped with getNullable so their elements may carry null, matching
        // the nullable decode and encode calls used for them.
        serializers[14] = BuiltinSerializersKt.getNullable(stringSerializer);
        serializers[15] = BuiltinSerializersKt.getNullable(stringSerializer);
        serializers[16] = BuiltinSerializersKt.getNullable(stringSerializer);
        serializers[17] = BuiltinSerializersKt.getNullable(CardDetailsSerializer.INSTANCE);
        serializers[18] = BuiltinSerializersKt.getNullable(BankDetailsSerializer.INSTANCE);
        serializers[19] = BuiltinSerializersKt.getNullable(CryptoDetailsSerializer.INSTANCE);
        return (KSerializer[]) serializers;
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = PaymentSerializer.descriptor;
        CompositeDecoder composite = decoder.beginStructure(descriptor);
        // The serializers for the UUID, status, method, currency and list elements are read from
        // the response class by element index.
        Lazy[] childSerializers = SdkPaymentStatusGetResponse.childSerializers;
        BankDetails bankDetails;
        CryptoDetails cryptoDetails;
        PaymentStatus statusId;
        String processedAt;
        int seenMask;
        MerchantDetails merchantDetails;
        String requestedAmount;
        UUID terminalId;
        String paymentToken;
        Currency requestedCurrencyId;
        PaymentMethod paymentMethodId;
        UUID paymentId;
        String referenceInfo;
        List refunds;
        String receiptUrl;
        Currency settlementCurrencyId;
        String settlementAmount;
        String createdAt;
        CardDetails cardDetails;
        String chargedAt;
        double fxRate;
        // In sequential mode the format guarantees every element in declared order. Each element,
        // optional ones included, is therefore read by fixed index with no previous value.
        if (composite.decodeSequentially()) {
            paymentId = (UUID) composite.decodeSerializableElement(descriptor, 0, (DeserializationStrategy) childSerializers[0].getValue(), null);
            paymentToken = composite.decodeStringElement(descriptor, 1);
            terminalId = (UUID) composite.decodeSerializableElement(descriptor, 2, (DeserializationStrategy) childSerializers[2].getValue(), null);
            statusId = (PaymentStatus) composite.decodeSerializableElement(descriptor, 3, (DeserializationStrategy) childSerializers[3].getValue(), null);
            paymentMethodId = (PaymentMethod) composite.decodeSerializableElement(descriptor, 4, (DeserializationStrategy) childSerializers[4].getValue(), null);
            requestedAmount = composite.decodeStringElement(descriptor, 5);
            requestedCurrencyId = (Currency) composite.decodeSerializableElement(descriptor, 6, (DeserializationStrategy) childSerializers[6].getValue(), null);
            settlementAmount = composite.decodeStringElement(descriptor, 7);
            settlementCurrencyId = (Currency) composite.decodeSerializableElement(descriptor, 8, (DeserializationStrategy) childSerializers[8].getValue(), null);
            fxRate = composite.decodeDoubleElement(descriptor, 9);
            createdAt = composite.decodeStringElement(descriptor, 10);
            merchantDetails = (MerchantDetails) composite.decodeSerializableElement(descriptor, 11, (DeserializationStrategy) MerchantDetailsSerializer.INSTANCE, null);
            refunds = (List) composite.decodeSerializableElement(descriptor, 12, (DeserializationStrategy) childSerializers[12].getValue(), null);
            receiptUrl = composite.decodeStringElement(descriptor, 13);
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            // Optional string elements go through the nullable decode on this path too, so
            // explicit nulls are accepted.
            referenceInfo = composite.decodeNullableSerializableElement(descriptor, 14, stringSerializer, null);
            processedAt = composite.decodeNullableSerializableElement(descriptor, 15, stringSerializer, null);
            chargedAt = composite.decodeNullableSerializableElement(descriptor, 16, stringSerializer, null);
            cardDetails = (CardDetails) composite.decodeNullableSerializableElement(descriptor, 17, (DeserializationStrategy) CardDetailsSerializer.INSTANCE, null);
            bankDetails = (BankDetails) composite.decodeNullableSerializableElement(descriptor, 18, (DeserializationStrategy) BankDetailsSerializer.INSTANCE, null);
            cryptoDetails = (CryptoDetails) composite.decodeNullableSerializableElement(descriptor, 19, (DeserializationStrategy) CryptoDetailsSerializer.INSTANCE, null);
            // 1048575 is 2^20 − 1, which sets bits 0 through 19 and marks all twenty elements as
            // seen.
            seenMask = 1048575;
        } else {
            // Every value starts as null, and fxRate as 0.0. Any element the input omits reaches
            // the constructor in that state, with its mask bit clear.
            int reading = 1;
            cryptoDetails = null;
            refunds = null;
            requestedCurrencyId = null;
            settlementCurrencyId = null;
            paymentMethodId = null;
            statusId = null;
            cardDetails = null;
            processedAt = null;
            chargedAt = null;
            merchantDetails = null;
            paymentId = null;
            requestedAmount = null;
            settlementAmount = null;
            createdAt = null;
            receiptUrl = null;
            bankDetails = null;
            fxRate = 0.0;
            seenMask = 0;
            terminalId = null;
            referenceInfo = null;
            paymentToken = null;
            while (reading != 0) {
                // decodeElementIndex yields the next element present in the input, in whatever
                // order the input holds them, or -1 once the structure is finished.
                int index = composite.decodeElementIndex(descriptor);
                // Bit n of seenMask marks element n as decoded.
                int bit;
                switch (index) {
                    // At the end of input, clearing reading stops the loop, and continue skips the
                    // mask update because no bit was chosen.
                    case -1:
                        reading = 0;
                        continue;
                    case 0:
                        // Object-valued elements pass the value read so far as previousValue, so a
                        // repeated element is decoded with the earlier value at hand. String and
                        // double elements simply overwrite.
                        paymentId = (UUID) composite.decodeSerializableElement(descriptor, 0,
                                (DeserializationStrategy) childSerializers[0].getValue(), paymentId);
                        // Each case sets bit to 1 shifted left by its index; for example, case 0
                        // gives 1, case 9 gives 512 and case 19 gives 524288.
                        bit = 1;
                        break;
                    case 1:
                        paymentToken = composite.decodeStringElement(descriptor, 1);
                        bit = 2;
                        break;
                    case 2:
                        terminalId = (UUID) composite.decodeSerializableElement(descriptor, 2,
                                (DeserializationStrategy) childSerializers[2].getValue(), terminalId);
                        bit = 4;
                        break;
                    case 3:
                        statusId = (PaymentStatus) composite.decodeSerializableElement(descriptor, 3,
                                (DeserializationStrategy) childSerializers[3].getValue(), statusId);
                        bit = 8;
                        break;
                    case 4:
                        paymentMethodId = (PaymentMethod) composite.decodeSerializableElement(descriptor, 4,
                                (DeserializationStrategy) childSerializers[4].getValue(), paymentMethodId);
                        bit = 16;
                        break;
                    case 5:
                        requestedAmount = composite.decodeStringElement(descriptor, 5);
                        bit = 32;
                        break;
                    case 6:
                        requestedCurrencyId = (Currency) composite.decodeSerializableElement(descriptor, 6,
                                (DeserializationStrategy) childSerializers[6].getValue(), requestedCurrencyId);
                        bit = 64;
                        break;
                    case 7:
                        settlementAmount = composite.decodeStringElement(descriptor, 7);
                        bit = 128;
                        break;
                    case 8:
                        settlementCurrencyId = (Currency) composite.decodeSerializableElement(descriptor, 8,
                                (DeserializationStrategy) childSerializers[8].getValue(), settlementCurrencyId);
                        bit = 256;
                        break;
                    case 9:
                        fxRate = composite.decodeDoubleElement(descriptor, 9);
                        bit = 512;
                        break;
                    case 10:
                        createdAt = composite.decodeStringElement(descriptor, 10);
                        bit = 1024;
                        break;
                    case 11:
                        merchantDetails = (MerchantDetails) composite.decodeSerializableElement(descriptor, 11,
                                (DeserializationStrategy) MerchantDetailsSerializer.INSTANCE, merchantDetails);
                        bit = 2048;
                        break;
                    case 12:
                        refunds = (List) composite.decodeSerializableElement(descriptor, 12,
                                (DeserializationStrategy) childSerializers[12].getValue(), refunds);
                        bit = 4096;
                        break;
                    case 13:
                        receiptUrl = composite.decodeStringElement(descriptor, 13);
                        bit = 8192;
                        break;
                    case 14:
                        // Optional elements use the nullable decode, so an explicit null in the
                        // input is accepted and still sets that element's bit.
                        referenceInfo = composite.decodeNullableSerializableElement(descriptor, 14, StringSerializer.INSTANCE, referenceInfo);
                        bit = 16384;
                        break;
                    case 15:
                        processedAt = composite.decodeNullableSerializableElement(descriptor, 15, StringSerializer.INSTANCE, processedAt);
                        bit = 32768;
                        break;
                    case 16:
                        chargedAt = composite.decodeNullableSerializableElement(descriptor, 16, StringSerializer.INSTANCE, chargedAt);
                        bit = 65536;
                        break;
                    case 17:
                        cardDetails = (CardDetails) composite.decodeNullableSerializableElement(descriptor, 17,
                                (DeserializationStrategy) CardDetailsSerializer.INSTANCE, cardDetails);
                        bit = 131072;
                        break;
                    case 18:
                        bankDetails = (BankDetails) composite.decodeNullableSerializableElement(descriptor, 18,
                                (DeserializationStrategy) BankDetailsSerializer.INSTANCE, bankDetails);
                        bit = 262144;
                        break;
                    case 19:
                        cryptoDetails = (CryptoDetails) composite.decodeNullableSerializableElement(descriptor, 19,
                                (DeserializationStrategy) CryptoDetailsSerializer.INSTANCE, cryptoDetails);
                        bit = 524288;
                        break;
                    default:
                        // Any index outside 0 to 19 aborts decoding with UnknownFieldException.
                        throw new UnknownFieldException(index);
                }
                // Accumulates the seen elements. For input holding only paymentToken, fxRate and
                // cardDetails, the mask ends as 2 + 512 + 131072 = 131586.
                seenMask |= bit;
            }
        }
        // Closes the structure on both paths before the result is built.
        composite.endStructure(descriptor);
        // The values follow the mask in element order, 0 through 19.
        return new SdkPaymentStatusGetResponse(seenMask, paymentId, paymentToken, terminalId, statusId, paymentMethodId,
                requestedAmount, requestedCurrencyId, settlementAmount, settlementCurrencyId, fxRate, createdAt,
                merchantDetails, refunds, receiptUrl, referenceInfo, processedAt, chargedAt, cardDetails, bankDetails,
                cryptoDetails);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        // Returns the one descriptor built in the static block, shared by every call.
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        SdkPaymentStatusGetResponse response = (SdkPaymentStatusGetResponse) value;
        SerialDescriptor descriptor = PaymentSerializer.descriptor;
        CompositeEncoder composite = encoder.beginStructure(descriptor);
        Lazy[] childSerializers = SdkPaymentStatusGetResponse.childSerializers;
        // Elements 0 to 13 are written unconditionally, each with the same serializer its index
        // uses in childSerializers.
        composite.encodeSerializableElement(descriptor, 0, (SerializationStrategy) childSerializers[0].getValue(), response.paymentId);
        composite.encodeStringElement(descriptor, 1, response.paymentToken);
        composite.encodeSerializableElement(descriptor, 2, (SerializationStrategy) childSerializers[2].getValue(), response.terminalId);
        composite.encodeSerializableElement(descriptor, 3, (SerializationStrategy) childSerializers[3].getValue(), response.statusId);
        composite.encodeSerializableElement(descriptor, 4, (SerializationStrategy) childSerializers[4].getValue(), response.paymentMethodId);
        composite.encodeStringElement(descriptor, 5, response.requestedAmount);
        composite.encodeSerializableElement(descriptor, 6, (SerializationStrategy) childSerializers[6].getValue(), response.requestedCurrencyId);
        composite.encodeStringElement(descriptor, 7, response.settlementAmount);
        composite.encodeSerializableElement(descriptor, 8, (SerializationStrategy) childSerializers[8].getValue(), response.settlementCurrencyId);
        // fxRate is the only primitive number in the structure, so it goes through
        // encodeDoubleElement rather than through a serializer.
        composite.encodeDoubleElement(descriptor, 9, response.fxRate);
        composite.encodeStringElement(descriptor, 10, response.createdAt);
        composite.encodeSerializableElement(descriptor, 11, (SerializationStrategy) MerchantDetailsSerializer.INSTANCE, response.merchantDetails);
        composite.encodeSerializableElement(descriptor, 12, (SerializationStrategy) childSerializers[12].getValue(), response.refunds);
        composite.encodeStringElement(descriptor, 13, response.receiptUrl);
        // An optional element is written when it is non-null or when shouldEncodeElementDefault
        // says the format wants defaults. For example, where that check returns false, a payment
        // carrying only cardDetails writes element 17 and leaves out 14 to 16, 18 and 19.
        if (composite.shouldEncodeElementDefault(descriptor, 14) || response.referenceInfo != null) {
            composite.encodeNullableSerializableElement(descriptor, 14, StringSerializer.INSTANCE, response.referenceInfo);
        }
        if (composite.shouldEncodeElementDefault(descriptor, 15) || response.processedAt != null) {
            composite.encodeNullableSerializableElement(descriptor, 15, StringSerializer.INSTANCE, response.processedAt);
        }
        if (composite.shouldEncodeElementDefault(descriptor, 16) || response.chargedAt != null) {
            composite.encodeNullableSerializableElement(descriptor, 16, StringSerializer.INSTANCE, response.chargedAt);
        }
        // Card, bank and crypto details follow the same rule, each with its own nullable
        // serializer instance, so several of them or none may be written.
        if (composite.shouldEncodeElementDefault(descriptor, 17) || response.cardDetails != null) {
            composite.encodeNullableSerializableElement(descriptor, 17, (SerializationStrategy) CardDetailsSerializer.INSTANCE, response.cardDetails);
        }
        if (composite.shouldEncodeElementDefault(descriptor, 18) || response.bankDetails != null) {
            composite.encodeNullableSerializableElement(descriptor, 18, (SerializationStrategy) BankDetailsSerializer.INSTANCE, response.bankDetails);
        }
        if (composite.shouldEncodeElementDefault(descriptor, 19) || response.cryptoDetails != null) {
            composite.encodeNullableSerializableElement(descriptor, 19, (SerializationStrategy) CryptoDetailsSerializer.INSTANCE, response.cryptoDetails);
        }
        // Closing the structure completes the object, whether or not any optional element was
        // written.
        composite.endStructure(descriptor);
    }
}
