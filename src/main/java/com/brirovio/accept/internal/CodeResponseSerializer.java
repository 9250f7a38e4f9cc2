/*
 * Converts HandoverGenerateResponse to and from a structure with a single string element, code.
 * Decoding reads it in either sequential or indexed mode and records in seen0 whether it arrived.
 * It then passes seen0 and the value to the HandoverGenerateResponse constructor. Encoding always
 * writes the code.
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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class CodeResponseSerializer implements GeneratedSerializer {
   public static final CodeResponseSerializer INSTANCE;
   private static final SerialDescriptor descriptor;

   static {
      CodeResponseSerializer serializer = new CodeResponseSerializer();
      INSTANCE = serializer;
      PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("t8fa40da3b494", serializer, 1);
      generatedDescriptor.addElement("code", false);
      descriptor = generatedDescriptor;
   }

   public KSerializer<?>[] childSerializers() {
      return new KSerializer[]{(KSerializer)StringSerializer.INSTANCE};
   }

   public Object deserialize(Decoder decoder) {
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeDecoder beginStructure = decoder.beginStructure(descriptor);
      // Starts at 1 because the sequential branch always reads the one element; the indexed branch
      // resets it to 0.
      int seen0 = 1;
      String code;
      if (beginStructure.decodeSequentially()) {
         code = beginStructure.decodeStringElement(descriptor, 0);
      } else {
         code = null;
         boolean reading = true;
         seen0 = 0;

         // If the payload never names index 0, the loop ends at -1 with code null and seen0 0, and
         // the constructor receives both as they are.
         while (reading) {
            int index = beginStructure.decodeElementIndex(descriptor);
            if (index != -1) {
               if (index != 0) {
                  // Any index other than 0 is unknown for this one-element structure and aborts
                  // decoding.
                  throw new UnknownFieldException(index);
               }

               code = beginStructure.decodeStringElement(descriptor, 0);
               // With only one element, seen0 is assigned 1 directly instead of OR-ing in a bit; a
               // repeated key simply overwrites code.
               seen0 = 1;
            } else {
               reading = false;
            }
         }
      }

      beginStructure.endStructure(descriptor);
      return new HandoverGenerateResponse(seen0, code);
   }

   public SerialDescriptor getDescriptor() {
      return descriptor;
   }

   public void serialize(Encoder encoder, Object o) {
      HandoverGenerateResponse value = (HandoverGenerateResponse)o;
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeEncoder beginStructure = encoder.beginStructure(descriptor);
      beginStructure.encodeStringElement(descriptor, 0, value.code);
      beginStructure.endStructure(descriptor);
   }
}
