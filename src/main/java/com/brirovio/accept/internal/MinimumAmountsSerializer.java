/*
 * kotlinx.serialization serializer for SdkConfigGetResponse, a structure with one required
 * element, minimumAmounts, whose list serializer is taken lazily from the response class's
 * childSerializers. Deserialization reads element 0 directly when the decoder supports sequential
 * decoding, or otherwise loops over element indexes. It then builds the response from a
 * seen-fields bitmask and the list. Serialization always writes the single element. The descriptor
 * is built once in the static initializer and shared by both directions.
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
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class MinimumAmountsSerializer implements GeneratedSerializer {
   public static final MinimumAmountsSerializer INSTANCE = new MinimumAmountsSerializer();
   private static final SerialDescriptor descriptor;

   @Override
   public KSerializer[] childSerializers() {
      return new KSerializer[]{(KSerializer)SdkConfigGetResponse.childSerializers[0].getValue()};
   }

   @Override
   public SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public Object deserialize(Decoder decoder) {
      Lazy[] childSerializers = SdkConfigGetResponse.childSerializers;
      SerialDescriptor desc = this.getDescriptor();
      CompositeDecoder composite = decoder.beginStructure(desc);
      // Starts at 1 because the sequential path reads element 0 unconditionally; the indexed path
      // replaces it with what was actually seen.
      int mask = 1;
      List minimumAmounts = null;
      boolean sequential = composite.decodeSequentially();
      if (sequential) {
         minimumAmounts = (List)composite.decodeSerializableElement(desc, 0, (DeserializationStrategy)childSerializers[0].getValue(), null);
      } else {
         boolean reading = true;
         int readMask = 0;

         while(reading) {
            int index = composite.decodeElementIndex(desc);
            switch (index) {
               // -1 is CompositeDecoder.DECODE_DONE, which ends the loop.
               case -1:
                  reading = false;
                  break;
               case 0:
                  minimumAmounts = (List)composite.decodeSerializableElement(desc, 0, (DeserializationStrategy)childSerializers[0].getValue(), minimumAmounts);
                  readMask |= 1;
                  break;
               default:
                  // Any index other than 0 fails the whole decode.
                  throw new UnknownFieldException(index);
            }
         }

         // If minimumAmounts never appeared, mask is 0 and the list is still null when both are
         // passed to the constructor.
         mask = readMask;
      }

      composite.endStructure(desc);
      SdkConfigGetResponse response = new SdkConfigGetResponse(mask, minimumAmounts);
      return response;
   }

   @Override
   public void serialize(Encoder encoder, Object value) {
      SdkConfigGetResponse response = (SdkConfigGetResponse)value;
      SerialDescriptor desc = this.getDescriptor();
      CompositeEncoder composite = encoder.beginStructure(desc);
      composite.encodeSerializableElement(desc, 0, (SerializationStrategy)SdkConfigGetResponse.childSerializers[0].getValue(), response.minimumAmounts);
      composite.endStructure(desc);
   }

   static {
      PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("t019d5b63afee", (GeneratedSerializer)INSTANCE, 1);
      // false marks the element as not optional, so it has no default value.
      serialDescriptor.addElement("minimumAmounts", false);
      descriptor = (SerialDescriptor)serialDescriptor;
   }
}
