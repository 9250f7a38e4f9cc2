/*
 * Converts RemoteLogRecord objects to and from any kotlinx.serialization format, using one
 * thirteen-element descriptor built once in the static initializer. childSerializers, deserialize
 * and serialize all rely on the same element order, so each index (0 for dt through 12 for error)
 * must mean the same field in all three. Decoding either reads every element in order or loops
 * over whatever indices the decoder reports, and it records each element it reads in a bit mask
 * handed to the record's constructor. Encoding always writes the eleven string elements, and
 * writes the two nullable ones only when they are non-null or the format asks for defaults.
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

public final class LogEntrySerializer implements GeneratedSerializer {
    /**
     * Static initializers run in textual order, so INSTANCE is assigned before the static block
     * below hands it to the descriptor, which therefore receives a non-null serializer.
     */
    public static final LogEntrySerializer INSTANCE = new LogEntrySerializer();
    /**
     * Built once and returned by getDescriptor; the decode and encode paths pass it to every
     * element call so the format can look up element names and optionality.
     */
    private static final SerialDescriptor descriptor;

    static {
        // Declares thirteen elements; this count must match the addElement calls that follow, the
        // length of the childSerializers array and the thirteen-bit mask in deserialize.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("t0log", INSTANCE, 13);
        pluginGeneratedSerialDescriptor.addElement("dt", false);
        pluginGeneratedSerialDescriptor.addElement("level", false);
        pluginGeneratedSerialDescriptor.addElement("message", false);
        pluginGeneratedSerialDescriptor.addElement("tag", false);
        pluginGeneratedSerialDescriptor.addElement("audience", false);
        pluginGeneratedSerialDescriptor.addElement("environment", false);
        pluginGeneratedSerialDescriptor.addElement("sdk_version", false);
        pluginGeneratedSerialDescriptor.addElement("application_id", false);
        pluginGeneratedSerialDescriptor.addElement("os", false);
        pluginGeneratedSerialDescriptor.addElement("device_brand", false);
        pluginGeneratedSerialDescriptor.addElement("device_model", false);
        // Only device_id and error are marked optional (true), so input may omit them; the other
        // eleven elements are required.
        pluginGeneratedSerialDescriptor.addElement("device_id", true);
        pluginGeneratedSerialDescriptor.addElement("error", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public KSerializer[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // Array position i holds the serializer for element i: eleven plain string serializers,
        // then nullable string serializers for elements 11 and 12, which may carry null.
        return new KSerializer[]{stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Builds a RemoteLogRecord from the decoder's structure, and throws UnknownFieldException if
     * the decoder reports an index outside 0..12.
     */
    @Override
    public Object deserialize(Decoder decoder) {
        String dt;
        String level;
        String message;
        String tag;
        String audience;
        String environment;
        String sdkVersion;
        String applicationId;
        String os;
        String deviceBrand;
        String deviceModel;
        String deviceId;
        String error;
        // Bit mask of the elements that were read from the input
        int i;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder compositeDecoderBeginStructure = decoder.beginStructure(serialDescriptor);
        // A format that returns true here promises to supply every element in declaration order,
        // so each one is read directly without asking for indices.
        if (compositeDecoderBeginStructure.decodeSequentially()) {
            dt = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 0);
            level = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 1);
            message = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 2);
            tag = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 3);
            audience = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 4);
            environment = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 5);
            sdkVersion = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 6);
            applicationId = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 7);
            os = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 8);
            deviceBrand = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 9);
            deviceModel = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 10);
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            deviceId = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(serialDescriptor, 11, stringSerializer, null);
            error = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(serialDescriptor, 12, stringSerializer, null);
            // 8191 is 2^13 - 1, binary 1111111111111, which marks all thirteen elements as read
            // because the sequential path reads each of them.
            i = 8191;
        } else {
            // Every field starts as null, so an element absent from the input stays null and its
            // bit stays clear in the mask.
            boolean z = true;
            dt = null;
            level = null;
            message = null;
            tag = null;
            audience = null;
            environment = null;
            sdkVersion = null;
            applicationId = null;
            os = null;
            deviceBrand = null;
            deviceModel = null;
            deviceId = null;
            error = null;
            i = 0;
            while (z) {
                // The decoder names the next element present in the input, in whatever order the
                // data holds them; -1 signals that no elements remain and ends the loop.
                int iDecodeElementIndex = compositeDecoderBeginStructure.decodeElementIndex(serialDescriptor);
                switch (iDecodeElementIndex) {
                    case -1:
                        z = false;
                        continue;
                    case 0:
                        dt = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 0);
                        // Each case sets bit 1 << index; for example, input holding only dt, level
                        // and error ends with mask 1 | 2 | 4096 = 4099.
                        i |= 1;
                        continue;
                    case 1:
                        level = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 1);
                        i |= 2;
                        continue;
                    case 2:
                        message = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 2);
                        i |= 4;
                        continue;
                    case 3:
                        tag = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 3);
                        i |= 8;
                        continue;
                    case 4:
                        audience = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 4);
                        i |= 16;
                        continue;
                    case 5:
                        environment = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 5);
                        i |= 32;
                        continue;
                    case 6:
                        sdkVersion = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 6);
                        i |= 64;
                        continue;
                    case 7:
                        applicationId = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 7);
                        i |= 128;
                        continue;
                    case 8:
                        os = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 8);
                        i |= 256;
                        continue;
                    case 9:
                        deviceBrand = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 9);
                        i |= 512;
                        continue;
                    case 10:
                        deviceModel = compositeDecoderBeginStructure.decodeStringElement(serialDescriptor, 10);
                        i |= 1024;
                        continue;
                    case 11:
                        // The current value is passed in as the previous one, so a repeated
                        // device_id key gives the decoder what was read before, and the returned
                        // value replaces it.
                        deviceId = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(serialDescriptor, 11, StringSerializer.INSTANCE, deviceId);
                        i |= 2048;
                        continue;
                    case 12:
                        error = (String) compositeDecoderBeginStructure.decodeNullableSerializableElement(serialDescriptor, 12, StringSerializer.INSTANCE, error);
                        i |= 4096;
                        continue;
                    // Any index other than -1 through 12 fails the whole decode instead of being
                    // skipped.
                    default:
                        throw new UnknownFieldException(iDecodeElementIndex);
                }
            }
        }
        // Both paths reach endStructure after their last element read, so the decoder closes the
        // structure before the record is built.
        compositeDecoderBeginStructure.endStructure(serialDescriptor);
        // The mask is the first argument, so the record's constructor receives which elements were
        // present along with their values.
        return new RemoteLogRecord(i, dt, level, message, tag, audience, environment, sdkVersion, applicationId, os, deviceBrand, deviceModel, deviceId, error);
    }

    @Override
    public void serialize(Encoder encoder, Object obj) {
        // The cast throws ClassCastException if the object passed in is not a RemoteLogRecord.
        RemoteLogRecord record = (RemoteLogRecord) obj;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder compositeEncoderBeginStructure = encoder.beginStructure(serialDescriptor);
        // Elements 0 through 10 are required, so they are written unconditionally and in index
        // order.
        compositeEncoderBeginStructure.encodeStringElement(serialDescriptor, 0, record.dt);
        compositeEncoderBeginStructure.encodeStringElement(serialDescriptor, 1, record.level);
        compositeEncoderBeginStructure.encodeStringElement(serialDescriptor, 2, record.message);
        compositeEncoderBeginStructure.encodeStringElement(serialDescriptor, 3, record.tag);
        compositeEncoderBeginStructure.encodeStringElement(serialDescriptor, 4, record.audience);
        compositeEncoderBeginStructure.encodeStringElement(serialDescriptor, 5, record.environment);
        compositeEncoderBeginStructure.encodeStringElement(serialDescriptor, 6, record.sdkVersion);
        compositeEncoderBeginStructure.encodeStringElement(serialDescriptor, 7, record.applicationId);
        compositeEncoderBeginStructure.encodeStringElement(serialDescriptor, 8, record.os);
        compositeEncoderBeginStructure.encodeStringElement(serialDescriptor, 9, record.deviceBrand);
        compositeEncoderBeginStructure.encodeStringElement(serialDescriptor, 10, record.deviceModel);
        // A null device_id is skipped unless the format asks to encode default values; a non-null
        // one is always written.
        if (compositeEncoderBeginStructure.shouldEncodeElementDefault(serialDescriptor, 11) || record.deviceId != null) {
            compositeEncoderBeginStructure.encodeNullableSerializableElement(serialDescriptor, 11, StringSerializer.INSTANCE, record.deviceId);
        }
        // error follows the same rule as device_id: it is omitted when null unless defaults are
        // requested.
        if (compositeEncoderBeginStructure.shouldEncodeElementDefault(serialDescriptor, 12) || record.error != null) {
            compositeEncoderBeginStructure.encodeNullableSerializableElement(serialDescriptor, 12, StringSerializer.INSTANCE, record.error);
        }
        compositeEncoderBeginStructure.endStructure(serialDescriptor);
    }
}
