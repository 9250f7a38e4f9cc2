/*
 * kotlinx.serialization serializer for CancelPaymentRequest, which has two optional, nullable
 * elements: paymentId, a UUID decoded through a lazily obtained child serializer, and
 * paymentToken, a String. Decoding reads both elements directly when the decoder is sequential.
 * Otherwise it loops over element indexes and records which ones appeared in a bitmask; the mask
 * and both values then go to the CancelPaymentRequest constructor. Encoding leaves out a null
 * element unless the format asks for default values to be written. The descriptor is built once in
 * the static initializer.
 */
package com.brirovio.accept.internal;

import java.util.UUID;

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

public final class PaymentTokenSerializer implements GeneratedSerializer {
   public static final PaymentTokenSerializer INSTANCE = new PaymentTokenSerializer();
   private static final SerialDescriptor descriptor;

   @Override
   public KSerializer[] childSerializers() {
      KSerializer[] serializers = new KSerializer[]{BuiltinSerializersKt.getNullable((KSerializer)CancelPaymentRequest.childSerializers[0].getValue()), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
      return serializers;
   }

   @Override
   public SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public Object deserialize(Decoder decoder) {
      Lazy[] childSerializers = CancelPaymentRequest.childSerializers;
      SerialDescriptor desc = this.getDescriptor();
      CompositeDecoder composite = decoder.beginStructure(desc);
      String paymentToken = null;
      boolean sequential = composite.decodeSequentially();
      int mask = 0;
      UUID paymentId = null;
      if (sequential) {
         paymentId = (UUID)composite.decodeNullableSerializableElement(desc, 0, (DeserializationStrategy)childSerializers[0].getValue(), null);
         paymentToken = composite.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, null);
         // Sequential decoding reads both elements, so both bits are set: 1 for paymentId plus 2
         // for paymentToken gives 3.
         mask = 3;
      } else {
         boolean reading = true;

         while(reading) {
            int index = composite.decodeElementIndex(desc);
            switch (index) {
               case -1:
                  reading = false;
                  break;
               case 0:
                  // The value decoded so far is passed as the previous value in case the same key
                  // appears again.
                  paymentId = (UUID)composite.decodeNullableSerializableElement(desc, 0, (DeserializationStrategy)childSerializers[0].getValue(), paymentId);
                  mask |= 1;
                  break;
               case 1:
                  paymentToken = composite.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, paymentToken);
                  // For example, input containing only paymentToken leaves the mask at 2 and
                  // paymentId null.
                  mask |= 2;
                  break;
               default:
                  // An unknown element index aborts decoding.
                  throw new UnknownFieldException(index);
            }
         }
      }

      composite.endStructure(desc);
      // The constructor takes mask, token, then id, which differs from the descriptor's order of
      // id then token.
      CancelPaymentRequest obj = new CancelPaymentRequest(mask, paymentToken, paymentId);
      return obj;
   }

   @Override
   public void serialize(Encoder encoder, Object value) {
      CancelPaymentRequest request = (CancelPaymentRequest)value;
      SerialDescriptor desc = this.getDescriptor();
      CompositeEncoder composite = encoder.beginStructure(desc);
      Lazy[] childSerializers = CancelPaymentRequest.childSerializers;
      // A null paymentId is written only if shouldEncodeElementDefault returns true for the
      // element; a non-null one is always written.
      if (composite.shouldEncodeElementDefault(desc, 0) || request.paymentId != null) {
         composite.encodeNullableSerializableElement(desc, 0, (SerializationStrategy)childSerializers[0].getValue(), request.paymentId);
      }
      if (composite.shouldEncodeElementDefault(desc, 1) || request.paymentToken != null) {
         composite.encodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, request.paymentToken);
      }
      composite.endStructure(desc);
   }

   static {
      PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("t5ab8783ee39d", (GeneratedSerializer)INSTANCE, 2);
      // true marks each element as optional, so either may be absent from the input.
      serialDescriptor.addElement("paymentId", true);
      serialDescriptor.addElement("paymentToken", true);
      descriptor = (SerialDescriptor)serialDescriptor;
   }
}
