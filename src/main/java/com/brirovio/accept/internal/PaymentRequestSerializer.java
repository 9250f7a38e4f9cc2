/*
 * Serializes SdkConfigMinimumAmount with three elements in fixed index order: paymentProcessor,
 * currency and a long amount. The first two use serializers held lazily in
 * SdkConfigMinimumAmount.lazySerializers, and the amount uses the built-in long serializer.
 * Decoding either reads all three in order when the format allows, or loops over the indices the
 * decoder reports while recording each field seen in a bitmask. That bitmask goes to the
 * SdkConfigMinimumAmount constructor together with the values. Encoding always writes all three
 * elements in index order.
 */
package com.brirovio.accept.internal;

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
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class PaymentRequestSerializer implements GeneratedSerializer {
    public static final PaymentRequestSerializer INSTANCE = new PaymentRequestSerializer();
    /**
     * Built once in the static block; its element order fixes the indices 0, 1 and 2 used by every
     * encode and decode call.
     */
    private static final SerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("t50c4d1407d8b",
                INSTANCE, 3);
        // The false flag marks each element as required rather than optional.
        serialDescriptor.addElement("paymentProcessor", false);
        serialDescriptor.addElement("currency", false);
        serialDescriptor.addElement("amount", false);
        descriptor = serialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        // The array order must match the element indices: processor, currency, then amount.
        Lazy[] serializers = SdkConfigMinimumAmount.lazySerializers;
        return new KSerializer[]{(KSerializer) serializers[0].getValue(), (KSerializer) serializers[1].getValue(),
                LongSerializer.INSTANCE};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = PaymentRequestSerializer.descriptor;
        CompositeDecoder composite = decoder.beginStructure(descriptor);
        Lazy[] serializers = SdkConfigMinimumAmount.lazySerializers;
        // Sequential mode means the format supplies every element in index order, so each is read
        // directly and the mask is set to 7, all three bits.
        boolean sequential = composite.decodeSequentially();
        PaymentProcessor paymentProcessor = null;
        Currency currency;
        long amount;
        int seenMask;
        if (sequential) {
            paymentProcessor = (PaymentProcessor) composite.decodeSerializableElement(descriptor, 0,
                    (DeserializationStrategy) serializers[0].getValue(), null);
            currency = (Currency) composite.decodeSerializableElement(descriptor, 1,
                    (DeserializationStrategy) serializers[1].getValue(), null);
            amount = composite.decodeLongElement(descriptor, 2);
            seenMask = 7;
        } else {
            // Fields absent from the input keep null or 0 and leave their bit clear, so input
            // holding only currency and amount gives the mask 2 | 4 = 6.
            amount = 0L;
            int more = 1;
            seenMask = 0;
            currency = null;
            while (more != 0) {
                // An index of -1 ends the loop, and any index other than 0, 1 or 2 throws
                // UnknownFieldException.
                int index = composite.decodeElementIndex(descriptor);
                if (index != -1) {
                    if (index != 0) {
                        if (index != 1) {
                            if (index != 2) {
                                throw new UnknownFieldException(index);
                            }
                            amount = composite.decodeLongElement(descriptor, 2);
                            seenMask |= 4;
                            continue;
                        }
                        // If the key repeats, the later decoded value is assigned and the same bit
                        // is set again.
                        currency = (Currency) composite.decodeSerializableElement(descriptor, 1,
                                (DeserializationStrategy) serializers[1].getValue(), currency);
                        seenMask |= 2;
                        continue;
                    }
                    paymentProcessor = (PaymentProcessor) composite.decodeSerializableElement(descriptor, 0,
                            (DeserializationStrategy) serializers[0].getValue(), paymentProcessor);
                    seenMask |= 1;
                    continue;
                }
                more = 0;
            }
        }
        // endStructure is called only after every element has been consumed, in both branches.
        composite.endStructure(descriptor);
        return new SdkConfigMinimumAmount(seenMask, paymentProcessor, currency, amount);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        // All three elements are written every time, with no check for defaults, which matches
        // them all being required.
        SdkConfigMinimumAmount minimumAmount = (SdkConfigMinimumAmount) value;
        SerialDescriptor descriptor = PaymentRequestSerializer.descriptor;
        CompositeEncoder composite = encoder.beginStructure(descriptor);
        Lazy[] serializers = SdkConfigMinimumAmount.lazySerializers;
        composite.encodeSerializableElement(descriptor, 0, (SerializationStrategy) serializers[0].getValue(),
                minimumAmount.paymentProcessor);
        composite.encodeSerializableElement(descriptor, 1, (SerializationStrategy) serializers[1].getValue(),
                minimumAmount.currency);
        composite.encodeLongElement(descriptor, 2, minimumAmount.amount);
        composite.endStructure(descriptor);
    }
}
