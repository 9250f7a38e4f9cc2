/*
 * Converts PluginLatestGetResponse objects to and from a structure of four required elements: an
 * int versionCode and the strings versionName, sha256 and releasedAt. One descriptor, built in the
 * static block, fixes the indexes 0 to 3 for every method. Decoding sets one mask bit per element
 * read and passes the mask to the constructor, while encoding writes all four elements each time.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class ReleaseInfoSerializer implements GeneratedSerializer {
    /**
     * Shared instance; it is created before the descriptor because the descriptor constructor
     * takes it.
     */
    public static final ReleaseInfoSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        final ReleaseInfoSerializer instance;
        instance = new ReleaseInfoSerializer();
        INSTANCE = instance;
        final PluginGeneratedSerialDescriptor pluginDescriptor;
        pluginDescriptor = new PluginGeneratedSerialDescriptor("td9aeb41c1ae2", instance, 4);
        // false marks each element required, so none may be left out of input, and this order sets
        // the indexes used below.
        pluginDescriptor.addElement("versionCode", false);
        pluginDescriptor.addElement("versionName", false);
        pluginDescriptor.addElement("sha256", false);
        pluginDescriptor.addElement("releasedAt", false);
        descriptor = (SerialDescriptor) pluginDescriptor;
    }

    @Override // kotlinx.serialization.KSerializer
    public final KSerializer[] childSerializers() {
        // The order matches the descriptor: IntSerializer for versionCode at index 0 and
        // StringSerializer for the other three.
        return new KSerializer[]{
                (KSerializer) IntSerializer.INSTANCE,
                (KSerializer) StringSerializer.INSTANCE,
                (KSerializer) StringSerializer.INSTANCE,
                (KSerializer) StringSerializer.INSTANCE
        };
    }

    @Override // kotlinx.serialization.KSerializer
    public final Object deserialize(final Decoder decoder) {
        final SerialDescriptor descriptor;
        descriptor = ReleaseInfoSerializer.descriptor;
        final CompositeDecoder beginStructure = decoder.beginStructure(descriptor);
        int versionCode;
        String versionName;
        String sha256;
        String releasedAt;
        int presentMask;
        // A format that decodes sequentially gives all four elements in order, so they are read
        // directly and the mask is 15 (0b1111).
        if (beginStructure.decodeSequentially()) {
            versionCode = beginStructure.decodeIntElement(descriptor, 0);
            versionName = beginStructure.decodeStringElement(descriptor, 1);
            sha256 = beginStructure.decodeStringElement(descriptor, 2);
            releasedAt = beginStructure.decodeStringElement(descriptor, 3);
            presentMask = 15;
        } else {
            boolean reading = true;
            // versionCode is a primitive that starts at 0, so only mask bit 0x1 tells a decoded 0
            // from a missing element.
            versionCode = 0;
            versionName = null;
            sha256 = null;
            releasedAt = null;
            presentMask = 0;
            while (reading) {
                // Elements arrive by index until -1 marks the end; for example, input with only
                // versionName and sha256 gives 0x2|0x4 = 6.
                final int index = beginStructure.decodeElementIndex(descriptor);
                if (index == -1) {
                    reading = false;
                } else if (index == 0) {
                    versionCode = beginStructure.decodeIntElement(descriptor, 0);
                    presentMask |= 0x1;
                } else if (index == 1) {
                    versionName = beginStructure.decodeStringElement(descriptor, 1);
                    presentMask |= 0x2;
                } else if (index == 2) {
                    sha256 = beginStructure.decodeStringElement(descriptor, 2);
                    presentMask |= 0x4;
                } else {
                    // Any index above 3 aborts decoding with UnknownFieldException.
                    if (index != 3) {
                        throw new UnknownFieldException(index);
                    }
                    releasedAt = beginStructure.decodeStringElement(descriptor, 3);
                    presentMask |= 0x8;
                }
            }
        }
        // This call closes the structure after either path, and the mask then goes to the
        // constructor with the four values.
        beginStructure.endStructure(descriptor);
        return new PluginLatestGetResponse(presentMask, versionCode, versionName, sha256, releasedAt);
    }

    @Override // kotlinx.serialization.KSerializer
    public final SerialDescriptor getDescriptor() {
        return ReleaseInfoSerializer.descriptor;
    }

    @Override // kotlinx.serialization.KSerializer
    public final void serialize(final Encoder encoder, final Object o) {
        final SerialDescriptor descriptor;
        descriptor = ReleaseInfoSerializer.descriptor;
        final CompositeEncoder beginStructure = encoder.beginStructure(descriptor);
        // All four fields are written with no default check, since no element is optional.
        beginStructure.encodeIntElement(descriptor, 0, ((PluginLatestGetResponse) o).versionCode);
        beginStructure.encodeStringElement(descriptor, 1, ((PluginLatestGetResponse) o).versionName);
        beginStructure.encodeStringElement(descriptor, 2, ((PluginLatestGetResponse) o).sha256);
        beginStructure.encodeStringElement(descriptor, 3, ((PluginLatestGetResponse) o).releasedAt);
        beginStructure.endStructure(descriptor);
    }
}
