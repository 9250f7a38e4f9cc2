/*
 * Converts JWTPayload claim sets to and from a structure of eight elements: organizationId,
 * merchantId, deviceId, allowOnboarding, jti, exp, iss and aud. Every element is optional and
 * nullable, and all are strings except exp, which is a Double. Decoding records which elements
 * arrived in an eight-bit mask that goes with the values to the JWTPayload constructor. Encoding
 * writes an element only when it holds a value or the encoder asks for defaults. One descriptor,
 * built in the static block, fixes the indexes 0 to 7 that every method relies on.
 */
package com.brirovio.accept.internal;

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

public final class JwtClaimsSerializer implements GeneratedSerializer {
    /**
     * Shared instance; it is assigned before the descriptor is built because the descriptor
     * constructor takes it.
     */
    public static final JwtClaimsSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        final JwtClaimsSerializer instance;
        instance = new JwtClaimsSerializer();
        INSTANCE = instance;
        final PluginGeneratedSerialDescriptor pluginDescriptor;
        pluginDescriptor = new PluginGeneratedSerialDescriptor("t0jwt", instance, 8);
        // true marks each claim optional, so any subset of the eight is accepted, including none;
        // the serial names jti, exp, iss and aud correspond to the fields tokenId, expiresAt,
        // issuer and audience.
        pluginDescriptor.addElement("organizationId", true);
        pluginDescriptor.addElement("merchantId", true);
        pluginDescriptor.addElement("deviceId", true);
        pluginDescriptor.addElement("allowOnboarding", true);
        pluginDescriptor.addElement("jti", true);
        pluginDescriptor.addElement("exp", true);
        pluginDescriptor.addElement("iss", true);
        pluginDescriptor.addElement("aud", true);
        descriptor = (SerialDescriptor) pluginDescriptor;
    }

    @Override // kotlinx.serialization.KSerializer
    public final KSerializer[] childSerializers() {
        // The order must match the descriptor: index 5 (exp) is a nullable Double and the other
        // seven are nullable Strings.
        return new KSerializer[]{
                BuiltinSerializersKt.getNullable((KSerializer) StringSerializer.INSTANCE),
                BuiltinSerializersKt.getNullable((KSerializer) StringSerializer.INSTANCE),
                BuiltinSerializersKt.getNullable((KSerializer) StringSerializer.INSTANCE),
                BuiltinSerializersKt.getNullable((KSerializer) StringSerializer.INSTANCE),
                BuiltinSerializersKt.getNullable((KSerializer) StringSerializer.INSTANCE),
                BuiltinSerializersKt.getNullable((KSerializer) DoubleSerializer.INSTANCE),
                BuiltinSerializersKt.getNullable((KSerializer) StringSerializer.INSTANCE),
                BuiltinSerializersKt.getNullable((KSerializer) StringSerializer.INSTANCE)
        };
    }

    @Override // kotlinx.serialization.KSerializer
    public final Object deserialize(final Decoder decoder) {
        final SerialDescriptor descriptor;
        descriptor = JwtClaimsSerializer.descriptor;
        final CompositeDecoder beginStructure = decoder.beginStructure(descriptor);
        // Bit i is set when element i was read, from organizationId at 0x1 up to audience at 0x80.
        int presentMask;
        // organizationId needs an initial null because the loop path does not assign it
        // beforehand; the other locals are set in both branches.
        String organizationId = null;
        String merchantId;
        String deviceId;
        String allowOnboarding;
        String tokenId;
        Double expiresAt;
        String issuer;
        String audience;
        // With sequential decoding, all eight elements arrive in declared order with no previous
        // value, so they are read in one pass and the mask becomes 255, every bit set.
        if (beginStructure.decodeSequentially()) {
            final StringSerializer instance = StringSerializer.INSTANCE;
            organizationId = beginStructure.decodeNullableSerializableElement(descriptor, 0, instance, null);
            merchantId = beginStructure.decodeNullableSerializableElement(descriptor, 1, instance, null);
            deviceId = beginStructure.decodeNullableSerializableElement(descriptor, 2, instance, null);
            allowOnboarding = beginStructure.decodeNullableSerializableElement(descriptor, 3, instance, null);
            tokenId = beginStructure.decodeNullableSerializableElement(descriptor, 4, instance, null);
            expiresAt = beginStructure.decodeNullableSerializableElement(descriptor, 5, DoubleSerializer.INSTANCE, null);
            issuer = beginStructure.decodeNullableSerializableElement(descriptor, 6, instance, null);
            audience = beginStructure.decodeNullableSerializableElement(descriptor, 7, instance, null);
            presentMask = 255;
        } else {
            boolean reading = true;
            presentMask = 0;
            merchantId = null;
            deviceId = null;
            allowOnboarding = null;
            tokenId = null;
            expiresAt = null;
            issuer = null;
            audience = null;
            // Otherwise elements are read by index until -1 marks the end. For example, input
            // holding only exp and iss runs cases 5 and 6, which gives a mask of 0x20|0x40 = 96
            // and leaves the other six values null.
            while (reading) {
                final int index = beginStructure.decodeElementIndex(descriptor);
                switch (index) {
                    case -1: {
                        reading = false;
                        break;
                    }
                    case 0: {
                        // Each case passes the value already held as the previous value, so a
                        // repeated key is decoded with it in hand.
                        organizationId = beginStructure.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, organizationId);
                        presentMask |= 0x1;
                        break;
                    }
                    case 1: {
                        merchantId = beginStructure.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, merchantId);
                        presentMask |= 0x2;
                        break;
                    }
                    case 2: {
                        deviceId = beginStructure.decodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, deviceId);
                        presentMask |= 0x4;
                        break;
                    }
                    case 3: {
                        allowOnboarding = beginStructure.decodeNullableSerializableElement(descriptor, 3, StringSerializer.INSTANCE, allowOnboarding);
                        presentMask |= 0x8;
                        break;
                    }
                    case 4: {
                        tokenId = beginStructure.decodeNullableSerializableElement(descriptor, 4, StringSerializer.INSTANCE, tokenId);
                        presentMask |= 0x10;
                        break;
                    }
                    case 5: {
                        // exp goes through DoubleSerializer, so a numeric expiry is held as a
                        // nullable Double rather than a string.
                        expiresAt = beginStructure.decodeNullableSerializableElement(descriptor, 5, DoubleSerializer.INSTANCE, expiresAt);
                        presentMask |= 0x20;
                        break;
                    }
                    case 6: {
                        issuer = beginStructure.decodeNullableSerializableElement(descriptor, 6, StringSerializer.INSTANCE, issuer);
                        presentMask |= 0x40;
                        break;
                    }
                    case 7: {
                        audience = beginStructure.decodeNullableSerializableElement(descriptor, 7, StringSerializer.INSTANCE, audience);
                        presentMask |= 0x80;
                        break;
                    }
                    default: {
                        // Any index outside 0 to 7 aborts decoding with UnknownFieldException.
                        throw new UnknownFieldException(index);
                    }
                }
            }
        }
        beginStructure.endStructure(descriptor);
        // The mask travels with the values, so the constructor learns which claims were read; a
        // claim read as an explicit null still sets its bit while its value stays null.
        return new JWTPayload(presentMask, organizationId, merchantId, deviceId, allowOnboarding, tokenId, expiresAt, issuer, audience);
    }

    @Override // kotlinx.serialization.KSerializer
    public final SerialDescriptor getDescriptor() {
        return JwtClaimsSerializer.descriptor;
    }

    @Override // kotlinx.serialization.KSerializer
    public final void serialize(final Encoder encoder, final Object o) {
        final SerialDescriptor descriptor;
        descriptor = JwtClaimsSerializer.descriptor;
        final CompositeEncoder beginStructure = encoder.beginStructure(descriptor);
        // Each claim is written only when it is non-null or the encoder asks for defaults, so with
        // defaults off a payload whose claims are all null encodes as an empty structure.
        if (beginStructure.shouldEncodeElementDefault(descriptor, 0) || ((JWTPayload) o).organizationId != null) {
            beginStructure.encodeNullableSerializableElement(descriptor, 0, (SerializationStrategy) StringSerializer.INSTANCE, (Object) ((JWTPayload) o).organizationId);
        }
        if (beginStructure.shouldEncodeElementDefault(descriptor, 1) || ((JWTPayload) o).merchantId != null) {
            beginStructure.encodeNullableSerializableElement(descriptor, 1, (SerializationStrategy) StringSerializer.INSTANCE, (Object) ((JWTPayload) o).merchantId);
        }
        if (beginStructure.shouldEncodeElementDefault(descriptor, 2) || ((JWTPayload) o).deviceId != null) {
            beginStructure.encodeNullableSerializableElement(descriptor, 2, (SerializationStrategy) StringSerializer.INSTANCE, (Object) ((JWTPayload) o).deviceId);
        }
        if (beginStructure.shouldEncodeElementDefault(descriptor, 3) || ((JWTPayload) o).allowOnboarding != null) {
            beginStructure.encodeNullableSerializableElement(descriptor, 3, (SerializationStrategy) StringSerializer.INSTANCE, (Object) ((JWTPayload) o).allowOnboarding);
        }
        if (beginStructure.shouldEncodeElementDefault(descriptor, 4) || ((JWTPayload) o).tokenId != null) {
            beginStructure.encodeNullableSerializableElement(descriptor, 4, (SerializationStrategy) StringSerializer.INSTANCE, (Object) ((JWTPayload) o).tokenId);
        }
        // exp is encoded with DoubleSerializer, matching index 5 of childSerializers and the
        // decoder.
        if (beginStructure.shouldEncodeElementDefault(descriptor, 5) || ((JWTPayload) o).expiresAt != null) {
            beginStructure.encodeNullableSerializableElement(descriptor, 5, (SerializationStrategy) DoubleSerializer.INSTANCE, (Object) ((JWTPayload) o).expiresAt);
        }
        if (beginStructure.shouldEncodeElementDefault(descriptor, 6) || ((JWTPayload) o).issuer != null) {
            beginStructure.encodeNullableSerializableElement(descriptor, 6, (SerializationStrategy) StringSerializer.INSTANCE, (Object) ((JWTPayload) o).issuer);
        }
        if (beginStructure.shouldEncodeElementDefault(descriptor, 7) || ((JWTPayload) o).audience != null) {
            beginStructure.encodeNullableSerializableElement(descriptor, 7, (SerializationStrategy) StringSerializer.INSTANCE, (Object) ((JWTPayload) o).audience);
        }
        // All eight guarded writes must sit between beginStructure and this closing call.
        beginStructure.endStructure(descriptor);
    }
}
