/*
 * Reads and writes CancelPaymentResponse as a two-element structure: paymentId, a UUID, then
 * statusId, a PaymentStatus. Both use serializers taken lazily from
 * CancelPaymentResponse.childSerializers. The static descriptor fixes those indices for
 * childSerializers, deserialize and serialize alike. Decoding tracks the elements it saw in a bit
 * mask, which goes to the response constructor together with the values.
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

public final class PaymentStatusSerializer implements GeneratedSerializer {
    public static final PaymentStatusSerializer INSTANCE = new PaymentStatusSerializer();
    /**
     * Both elements are registered as required: element 0 is paymentId and element 1 is statusId.
     */
    private static final SerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("teb9796df154d", INSTANCE, 2);
        serialDescriptor.addElement("paymentId", false);
        serialDescriptor.addElement("statusId", false);
        descriptor = serialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        Lazy[] childSerializers = CancelPaymentResponse.childSerializers;
        return new KSerializer[]{(KSerializer) childSerializers[0].getValue(), (KSerializer) childSerializers[1].getValue()};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = PaymentStatusSerializer.descriptor;
        CompositeDecoder composite = decoder.beginStructure(descriptor);
        Lazy[] childSerializers = CancelPaymentResponse.childSerializers;
        // Sequential mode means the format delivers both elements in order, so they are read
        // directly and the mask is set to 3.
        boolean sequential = composite.decodeSequentially();
        UUID paymentId = null;
        PaymentStatus statusId;
        int seenMask;
        if (sequential) {
            paymentId = (UUID) composite.decodeSerializableElement(descriptor, 0, (DeserializationStrategy) childSerializers[0].getValue(), null);
            statusId = (PaymentStatus) composite.decodeSerializableElement(descriptor, 1, (DeserializationStrategy) childSerializers[1].getValue(), null);
            seenMask = 3;
        } else {
            int reading = 1;
            seenMask = 0;
            statusId = null;
            // Otherwise indices come in any order until -1 marks the end, and anything other than
            // 0 or 1 throws UnknownFieldException. An absent element stays null with its bit
            // clear, so a body holding only statusId yields mask 2.
            while (reading != 0) {
                int index = composite.decodeElementIndex(descriptor);
                if (index != -1) {
                    if (index != 0) {
                        if (index != 1) {
                            throw new UnknownFieldException(index);
                        }
                        // The earlier statusId is passed back as previousValue, so a repeated
                        // element is decoded against what was already read. The paymentId branch
                        // below does the same.
                        statusId = (PaymentStatus) composite.decodeSerializableElement(descriptor, 1,
                                (DeserializationStrategy) childSerializers[1].getValue(), statusId);
                        seenMask |= 2;
                        continue;
                    }
                    paymentId = (UUID) composite.decodeSerializableElement(descriptor, 0, (DeserializationStrategy) childSerializers[0].getValue(),
                            paymentId);
                    seenMask |= 1;
                    continue;
                }
                reading = 0;
            }
        }
        composite.endStructure(descriptor);
        // The arguments are the mask first, then the values in element order.
        return new CancelPaymentResponse(seenMask, paymentId, statusId);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        CancelPaymentResponse response = (CancelPaymentResponse) value;
        SerialDescriptor descriptor = PaymentStatusSerializer.descriptor;
        CompositeEncoder composite = encoder.beginStructure(descriptor);
        Lazy[] childSerializers = CancelPaymentResponse.childSerializers;
        // Both elements are written unconditionally, in index order.
        composite.encodeSerializableElement(descriptor, 0, (SerializationStrategy) childSerializers[0].getValue(), response.paymentId);
        composite.encodeSerializableElement(descriptor, 1, (SerializationStrategy) childSerializers[1].getValue(), response.statusId);
        composite.endStructure(descriptor);
    }
}
