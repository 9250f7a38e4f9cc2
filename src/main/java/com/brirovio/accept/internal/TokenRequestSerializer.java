/*
 * Converts TokenRequest to and from a two-element structure: a token string at index 0 and a UUID
 * deviceId at index 1. The UUID's serializer is not named here. All three methods take it lazily
 * from TokenRequest.$childSerializers[1], so the same instance both encodes and decodes it.
 * Decoding builds a seen0 bitmask alongside the values and passes both to the TokenRequest
 * constructor.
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
import kotlinx.serialization.internal.StringSerializer;

public final class TokenRequestSerializer implements GeneratedSerializer {
   public static final TokenRequestSerializer INSTANCE;
   private static final SerialDescriptor descriptor;

   static {
      TokenRequestSerializer serializer = new TokenRequestSerializer();
      INSTANCE = serializer;
      PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("tc30919051cda", serializer, 2);
      generatedDescriptor.addElement("token", false);
      generatedDescriptor.addElement("deviceId", false);
      descriptor = generatedDescriptor;
   }

   public KSerializer<?>[] childSerializers() {
      // Index 0 needs no table entry because the plain string serializer suffices; getValue forces
      // creation of the lazy UUID serializer.
      Lazy[] serializers = TokenRequest.$childSerializers;
      return new KSerializer[]{(KSerializer)StringSerializer.INSTANCE, (KSerializer)serializers[1].getValue()};
   }

   public Object deserialize(Decoder decoder) {
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeDecoder beginStructure = decoder.beginStructure(descriptor);
      Lazy[] serializers = TokenRequest.$childSerializers;
      String token = null;
      UUID deviceId;
      int seen0;
      // Sequential mode reads both elements in order, so both bits are set and seen0 is 3.
      if (beginStructure.decodeSequentially()) {
         token = beginStructure.decodeStringElement(descriptor, 0);
         deviceId = (UUID)beginStructure.decodeSerializableElement(descriptor, 1, (DeserializationStrategy)serializers[1].getValue(), null);
         seen0 = 3;
      } else {
         boolean reading = true;
         seen0 = 0;
         deviceId = null;

         while (reading) {
            // Indexed mode loops until -1. Index 0 sets bit 1 and index 1 sets bit 2, so a payload
            // with only token yields seen0 = 1 and a null deviceId.
            int index = beginStructure.decodeElementIndex(descriptor);
            if (index != -1) {
               if (index != 0) {
                  if (index != 1) {
                     throw new UnknownFieldException(index);
                  }

                  // The deviceId already held is passed back as the old value when the key
                  // repeats.
                  deviceId = (UUID)beginStructure.decodeSerializableElement(descriptor, 1, (DeserializationStrategy)serializers[1].getValue(), deviceId);
                  seen0 |= 2;
               } else {
                  token = beginStructure.decodeStringElement(descriptor, 0);
                  seen0 |= 1;
               }
            } else {
               reading = false;
            }
         }
      }

      beginStructure.endStructure(descriptor);
      return new TokenRequest(seen0, token, deviceId);
   }

   public SerialDescriptor getDescriptor() {
      return descriptor;
   }

   /**
    * Both elements are always written, token first, using the same lazy UUID serializer as
    * decoding.
    */
   public void serialize(Encoder encoder, Object o) {
      TokenRequest value = (TokenRequest)o;
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeEncoder beginStructure = encoder.beginStructure(descriptor);
      Lazy[] serializers = TokenRequest.$childSerializers;
      beginStructure.encodeStringElement(descriptor, 0, value.token);
      beginStructure.encodeSerializableElement(descriptor, 1, (SerializationStrategy)serializers[1].getValue(), value.deviceId);
      beginStructure.endStructure(descriptor);
   }
}
