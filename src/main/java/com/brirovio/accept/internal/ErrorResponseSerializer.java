/*
 * Converts PublicExceptionPayload objects to and from a structure of three elements: a required
 * message, a required errorCode and an optional, nullable errors list. One descriptor, built once
 * in the static block, drives both directions. The serializer for the errors element is fetched
 * lazily from the payload class's own table. Decoding records which elements arrived in a bit mask
 * and hands that mask to the payload constructor.
 */
package com.brirovio.accept.internal;

import java.util.List;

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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

@SuppressWarnings("unchecked")
public final class ErrorResponseSerializer implements GeneratedSerializer {
    /**
     * Single shared instance; it is assigned before the descriptor is built because the descriptor
     * constructor takes the serializer itself.
     */
    public static final ErrorResponseSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        final ErrorResponseSerializer instance;
        instance = new ErrorResponseSerializer();
        INSTANCE = instance;
        final PluginGeneratedSerialDescriptor pluginDescriptor;
        pluginDescriptor = new PluginGeneratedSerialDescriptor("t3001fe536cb7", instance, 3);
        // The second argument marks an element optional, so message and errorCode must appear in
        // input and errors may be absent; this order fixes the indexes 0, 1 and 2 used below.
        pluginDescriptor.addElement("message", false);
        pluginDescriptor.addElement("errorCode", false);
        pluginDescriptor.addElement("errors", true);
        descriptor = (SerialDescriptor) pluginDescriptor;
    }

    @Override // kotlinx.serialization.KSerializer
    public final KSerializer[] childSerializers() {
        // Index 2 of the payload's lazy table supplies the list serializer, which is wrapped as
        // nullable because errors may be null.
        final Lazy[] childSerializers = PublicExceptionPayload.childSerializers;
        return new KSerializer[]{
                (KSerializer) StringSerializer.INSTANCE,
                (KSerializer) StringSerializer.INSTANCE,
                BuiltinSerializersKt.getNullable(
                        (KSerializer) ((Lazy) childSerializers[2]).getValue()
                )
        };
    }

    @Override // kotlinx.serialization.KSerializer
    public final Object deserialize(final Decoder decoder) {
        int presentMask;
        // message needs an initial null because the loop path may never assign it; errorCode and
        // list get values in both branches.
        String message = null;
        String errorCode;
        List list;
        final SerialDescriptor descriptor;
        descriptor = ErrorResponseSerializer.descriptor;
        final CompositeDecoder beginStructure = decoder.beginStructure(descriptor);
        final Lazy[] childSerializers = PublicExceptionPayload.childSerializers;
        // A format that decodes sequentially delivers every element in declared order, so all
        // three are read directly and the mask is 7 (0b111).
        if (beginStructure.decodeSequentially()) {
            message = beginStructure.decodeStringElement(descriptor, 0);
            errorCode = beginStructure.decodeStringElement(descriptor, 1);
            list = (List) beginStructure.decodeNullableSerializableElement(descriptor, 2, (DeserializationStrategy) ((Lazy) childSerializers[2]).getValue(), null);
            presentMask = 7;
        } else {
            boolean reading = true;
            errorCode = null;
            list = null;
            presentMask = 0;
            while (reading) {
                // Otherwise elements come by index until -1 marks the end, and each read sets its
                // own bit; for example, input with only message and errorCode gives 0x1|0x2 = 3.
                final int index = beginStructure.decodeElementIndex(descriptor);
                if (index == -1) {
                    reading = false;
                } else if (index == 0) {
                    message = beginStructure.decodeStringElement(descriptor, 0);
                    presentMask |= 0x1;
                } else if (index == 1) {
                    errorCode = beginStructure.decodeStringElement(descriptor, 1);
                    presentMask |= 0x2;
                } else {
                    // Any index outside 0 to 2 stops decoding with UnknownFieldException.
                    if (index != 2) {
                        throw new UnknownFieldException(index);
                    }
                    // The list read so far is passed as the previous value, so a repeated errors
                    // element is decoded with it in hand.
                    list = (List) beginStructure.decodeNullableSerializableElement(descriptor, 2, (DeserializationStrategy) ((Lazy) childSerializers[2]).getValue(), list);
                    presentMask |= 0x4;
                }
            }
        }
        beginStructure.endStructure(descriptor);
        return new PublicExceptionPayload(presentMask, message, errorCode, list);
    }

    @Override // kotlinx.serialization.KSerializer
    public final SerialDescriptor getDescriptor() {
        return ErrorResponseSerializer.descriptor;
    }

    @Override // kotlinx.serialization.KSerializer
    public final void serialize(final Encoder encoder, final Object o) {
        final SerialDescriptor descriptor;
        descriptor = ErrorResponseSerializer.descriptor;
        final CompositeEncoder beginStructure = encoder.beginStructure(descriptor);
        final Lazy[] childSerializers = PublicExceptionPayload.childSerializers;
        beginStructure.encodeStringElement(descriptor, 0, ((PublicExceptionPayload) o).message);
        beginStructure.encodeStringElement(descriptor, 1, ((PublicExceptionPayload) o).errorCode);
        // message and errorCode are always written, but errors is written only when it is non-null
        // or the encoder asks for defaults, so a null list with defaults off is left out.
        if (beginStructure.shouldEncodeElementDefault(descriptor, 2) || ((PublicExceptionPayload) o).errors != null) {
            beginStructure.encodeNullableSerializableElement(descriptor, 2, (SerializationStrategy) ((Lazy) childSerializers[2]).getValue(), (Object) ((PublicExceptionPayload) o).errors);
        }
        beginStructure.endStructure(descriptor);
    }
}
