/*
 * Converts PaymentMethodStatus to and from kotlinx.serialization form with eight required
 * elements. Four of them are objects whose serializers come from slots 0, 1, 5 and 7 of the lazy
 * array PaymentMethodStatus.childSerializers, and four are booleans. The static block creates the
 * singleton and its descriptor once. deserialize reads all eight in order when the decoder allows
 * sequential decoding; otherwise it loops over element indices and records each arrival in a bit
 * mask that goes to the PaymentMethodStatus constructor. serialize writes all eight elements on
 * every call.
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
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class OnboardingStatusPayloadSerializer implements GeneratedSerializer {
    public static final OnboardingStatusPayloadSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        OnboardingStatusPayloadSerializer onboardingStatusPayloadSerializer = new OnboardingStatusPayloadSerializer();
        INSTANCE = onboardingStatusPayloadSerializer;
        // The element count of 8 must equal the number of addElement calls below.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("t419ddcfad95a", onboardingStatusPayloadSerializer, 8);
        // False marks each element required, and this order fixes the indices 0 to 7 used in every
        // method of this class.
        pluginGeneratedSerialDescriptor.addElement("method", false);
        pluginGeneratedSerialDescriptor.addElement("processor", false);
        pluginGeneratedSerialDescriptor.addElement("onboarded", false);
        pluginGeneratedSerialDescriptor.addElement("allowed", false);
        pluginGeneratedSerialDescriptor.addElement("ready", false);
        pluginGeneratedSerialDescriptor.addElement("reason", false);
        pluginGeneratedSerialDescriptor.addElement("submitted", false);
        pluginGeneratedSerialDescriptor.addElement("status", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        // Only slots 0, 1, 5 and 7 of this lazy array are read here; the boolean elements use
        // BooleanSerializer directly.
        Lazy[] lazySerializers = PaymentMethodStatus.childSerializers;
        BooleanSerializer booleanSerializer = BooleanSerializer.INSTANCE;
        // Array order must follow the descriptor indices: method, processor, onboarded, allowed,
        // ready, reason, submitted, status.
        return new KSerializer[]{(KSerializer) lazySerializers[0].getValue(), (KSerializer) lazySerializers[1].getValue(), booleanSerializer, booleanSerializer, booleanSerializer, (KSerializer) lazySerializers[5].getValue(), booleanSerializer, (KSerializer) lazySerializers[7].getValue()};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        // The same lazy entries as in childSerializers are resolved here, so decoding uses the
        // serializers the descriptor advertises.
        Lazy[] lazySerializers = PaymentMethodStatus.childSerializers;
        PaymentMethod method;
        PaymentProcessor processor;
        boolean onboarded;
        boolean allowed;
        boolean ready;
        OnboardingReason reason;
        boolean submitted;
        ActionDto status;
        int seenFields;
        // Sequential mode means the format supplies every element in descriptor order, so each is
        // read by its fixed index.
        if (beginStructure.decodeSequentially()) {
            method = (PaymentMethod) beginStructure.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy) lazySerializers[0].getValue(), null);
            processor = (PaymentProcessor) beginStructure.decodeSerializableElement(serialDescriptor, 1, (DeserializationStrategy) lazySerializers[1].getValue(), null);
            // Booleans use decodeBooleanElement, which takes no previous value.
            onboarded = beginStructure.decodeBooleanElement(serialDescriptor, 2);
            allowed = beginStructure.decodeBooleanElement(serialDescriptor, 3);
            ready = beginStructure.decodeBooleanElement(serialDescriptor, 4);
            reason = (OnboardingReason) beginStructure.decodeSerializableElement(serialDescriptor, 5, (DeserializationStrategy) lazySerializers[5].getValue(), null);
            submitted = beginStructure.decodeBooleanElement(serialDescriptor, 6);
            status = (ActionDto) beginStructure.decodeSerializableElement(serialDescriptor, 7, (DeserializationStrategy) lazySerializers[7].getValue(), null);
            // 255 is binary 11111111, one bit for each of the eight elements.
            seenFields = 255;
        } else {
            // These starting values only seed the loop; an element that never arrives keeps null
            // or false, and its bit stays clear.
            method = null;
            processor = null;
            onboarded = false;
            allowed = false;
            ready = false;
            reason = null;
            submitted = false;
            status = null;
            seenFields = 0;
            boolean decoding = true;
            while (decoding) {
                // -1 means the structure has no more elements.
                int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                switch (decodeElementIndex) {
                    case -1:
                        decoding = false;
                        break;
                    case 0:
                        method = (PaymentMethod) beginStructure.decodeSerializableElement(serialDescriptor, 0, (DeserializationStrategy) lazySerializers[0].getValue(), method);
                        // Element n sets bit 1 << n: method 1, processor 2, onboarded 4, allowed
                        // 8, ready 16, reason 32, submitted 64, status 128. With only method,
                        // ready and status present, the mask is 1 + 16 + 128 = 145.
                        seenFields |= 1;
                        break;
                    case 1:
                        processor = (PaymentProcessor) beginStructure.decodeSerializableElement(serialDescriptor, 1, (DeserializationStrategy) lazySerializers[1].getValue(), processor);
                        seenFields |= 2;
                        break;
                    case 2:
                        onboarded = beginStructure.decodeBooleanElement(serialDescriptor, 2);
                        seenFields |= 4;
                        break;
                    case 3:
                        allowed = beginStructure.decodeBooleanElement(serialDescriptor, 3);
                        seenFields |= 8;
                        break;
                    case 4:
                        ready = beginStructure.decodeBooleanElement(serialDescriptor, 4);
                        seenFields |= 16;
                        break;
                    case 5:
                        reason = (OnboardingReason) beginStructure.decodeSerializableElement(serialDescriptor, 5, (DeserializationStrategy) lazySerializers[5].getValue(), reason);
                        seenFields |= 32;
                        break;
                    case 6:
                        submitted = beginStructure.decodeBooleanElement(serialDescriptor, 6);
                        seenFields |= 64;
                        break;
                    case 7:
                        status = (ActionDto) beginStructure.decodeSerializableElement(serialDescriptor, 7, (DeserializationStrategy) lazySerializers[7].getValue(), status);
                        seenFields |= 128;
                        break;
                    default:
                        // Any index outside 0 to 7 is not listed in the descriptor.
                        throw new UnknownFieldException(decodeElementIndex);
                }
            }
        }
        // endStructure closes the object only after the last element has been read.
        beginStructure.endStructure(serialDescriptor);
        // The mask travels with the values, so the constructor can see which required elements
        // were absent.
        return new PaymentMethodStatus(seenFields, method, processor, onboarded, allowed, ready, reason, submitted, status);
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        // A value of any other type fails here with ClassCastException.
        PaymentMethodStatus paymentMethodStatus = (PaymentMethodStatus) value;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        Lazy[] lazySerializers = PaymentMethodStatus.childSerializers;
        // Every element is written in index order, whatever its value, using the same lazily
        // resolved serializers that decoding uses.
        beginStructure.encodeSerializableElement(serialDescriptor, 0, (SerializationStrategy) lazySerializers[0].getValue(), paymentMethodStatus.method);
        beginStructure.encodeSerializableElement(serialDescriptor, 1, (SerializationStrategy) lazySerializers[1].getValue(), paymentMethodStatus.processor);
        // Boolean elements are written with encodeBooleanElement rather than through a serializer.
        beginStructure.encodeBooleanElement(serialDescriptor, 2, paymentMethodStatus.onboarded);
        beginStructure.encodeBooleanElement(serialDescriptor, 3, paymentMethodStatus.allowed);
        beginStructure.encodeBooleanElement(serialDescriptor, 4, paymentMethodStatus.ready);
        beginStructure.encodeSerializableElement(serialDescriptor, 5, (SerializationStrategy) lazySerializers[5].getValue(), paymentMethodStatus.reason);
        beginStructure.encodeBooleanElement(serialDescriptor, 6, paymentMethodStatus.submitted);
        beginStructure.encodeSerializableElement(serialDescriptor, 7, (SerializationStrategy) lazySerializers[7].getValue(), paymentMethodStatus.status);
        beginStructure.endStructure(serialDescriptor);
    }
}
