/*
 * Reads and writes SdkOnboardingStatusGetResponse as a two-element structure: onboarded as a
 * boolean, and paymentMethods as a list. The list's serializer is taken lazily from
 * SdkOnboardingStatusGetResponse.childSerializers. The descriptor is built once in the static
 * block and fixes the element indices that childSerializers, deserialize and serialize all rely
 * on. Decoding records which elements arrived in a bit mask and hands that mask to the response
 * constructor.
 */
package com.brirovio.accept.internal;

import java.util.List;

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
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class OnboardingStateSerializer implements GeneratedSerializer {
    public static final OnboardingStateSerializer INSTANCE = new OnboardingStateSerializer();
    /**
     * Element 0 is onboarded and element 1 is paymentMethods. Both are registered as required, so
     * their order and count must match the index checks in deserialize.
     */
    private static final SerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("t89c9e2ed3eb8", INSTANCE, 2);
        serialDescriptor.addElement("onboarded", false);
        serialDescriptor.addElement("paymentMethods", false);
        descriptor = serialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        Lazy[] childSerializers = SdkOnboardingStatusGetResponse.childSerializers;
        return new KSerializer[]{BooleanSerializer.INSTANCE, (KSerializer) childSerializers[1].getValue()};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = OnboardingStateSerializer.descriptor;
        CompositeDecoder composite = decoder.beginStructure(descriptor);
        Lazy[] childSerializers = SdkOnboardingStatusGetResponse.childSerializers;
        boolean onboarded;
        List paymentMethods;
        int seenMask;
        // When the format promises elements in declared order, both are read directly. Mask 3
        // (bits 0 and 1) then marks both as seen.
        if (composite.decodeSequentially()) {
            onboarded = composite.decodeBooleanElement(descriptor, 0);
            paymentMethods = (List) composite.decodeSerializableElement(descriptor, 1, (DeserializationStrategy) childSerializers[1].getValue(), null);
            seenMask = 3;
        } else {
            int reading = 1;
            onboarded = false;
            paymentMethods = null;
            seenMask = 0;
            // Otherwise indices arrive in any order until decodeElementIndex returns -1 (done),
            // and any index other than 0 or 1 raises UnknownFieldException. A missing element
            // keeps its start value (onboarded false, paymentMethods null) and its mask bit stays
            // clear; for example, input with only onboarded gives mask 1.
            while (reading != 0) {
                int index = composite.decodeElementIndex(descriptor);
                if (index != -1) {
                    if (index != 0) {
                        if (index != 1) {
                            throw new UnknownFieldException(index);
                        }
                        // The list decoded so far is passed as previousValue, so a repeated
                        // paymentMethods element is decoded with the earlier list at hand.
                        paymentMethods = (List) composite.decodeSerializableElement(descriptor, 1,
                                (DeserializationStrategy) childSerializers[1].getValue(), paymentMethods);
                        seenMask |= 2;
                        continue;
                    }
                    onboarded = composite.decodeBooleanElement(descriptor, 0);
                    seenMask |= 1;
                    continue;
                }
                reading = 0;
            }
        }
        composite.endStructure(descriptor);
        // The constructor takes the mask first, then paymentMethods before onboarded, which is the
        // reverse of element order.
        return new SdkOnboardingStatusGetResponse(seenMask, paymentMethods, onboarded);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        SdkOnboardingStatusGetResponse response = (SdkOnboardingStatusGetResponse) value;
        SerialDescriptor descriptor = OnboardingStateSerializer.descriptor;
        CompositeEncoder composite = encoder.beginStructure(descriptor);
        Lazy[] childSerializers = SdkOnboardingStatusGetResponse.childSerializers;
        // Both elements are always written, in index order, with no default-skipping.
        composite.encodeBooleanElement(descriptor, 0, response.onboarded);
        composite.encodeSerializableElement(descriptor, 1, (SerializationStrategy) childSerializers[1].getValue(), response.paymentMethods);
        composite.endStructure(descriptor);
    }
}
