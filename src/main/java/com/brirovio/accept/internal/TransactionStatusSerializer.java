/*
 * Converts PaymentCryptoDetailsResponse to and from a six-element structure. It holds a required
 * postponed flag and a networkFee double, then four optional nullable elements: wallet address,
 * chain transaction id, and received and required confirmation counts. Decoding tracks which
 * elements arrived in a seen0 bitmask, one bit per index, and passes it to the response
 * constructor with the values. Encoding always writes the two required elements. Each optional one
 * is written only when it is non-null or the format asks for defaults.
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
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class TransactionStatusSerializer implements GeneratedSerializer {
   public static final TransactionStatusSerializer INSTANCE;
   private static final SerialDescriptor descriptor;

   static {
      TransactionStatusSerializer serializer = new TransactionStatusSerializer();
      INSTANCE = serializer;
      // The boolean passed to addElement marks optionality: false for postponed and networkFee,
      // true for the last four, which a payload may omit.
      PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("t855cbb89fd37", serializer, 6);
      generatedDescriptor.addElement("postponed", false);
      generatedDescriptor.addElement("networkFee", false);
      generatedDescriptor.addElement("walletAddress", true);
      generatedDescriptor.addElement("chainTransactionId", true);
      generatedDescriptor.addElement("confirmationsReceived", true);
      generatedDescriptor.addElement("confirmationsRequired", true);
      descriptor = generatedDescriptor;
   }

   /**
    * Order follows the descriptor indexes. The two required elements use primitive serializers,
    * while the optional ones are wrapped with getNullable so an explicit null is accepted.
    */
   public KSerializer<?>[] childSerializers() {
      StringSerializer stringSerializer = StringSerializer.INSTANCE;
      IntSerializer intSerializer = IntSerializer.INSTANCE;
      return new KSerializer[]{
         (KSerializer)BooleanSerializer.INSTANCE,
         (KSerializer)DoubleSerializer.INSTANCE,
         (KSerializer)BuiltinSerializersKt.getNullable((KSerializer)stringSerializer),
         (KSerializer)BuiltinSerializersKt.getNullable((KSerializer)stringSerializer),
         (KSerializer)BuiltinSerializersKt.getNullable((KSerializer)intSerializer),
         (KSerializer)BuiltinSerializersKt.getNullable((KSerializer)intSerializer)
      };
   }

   public Object deserialize(Decoder decoder) {
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeDecoder beginStructure = decoder.beginStructure(descriptor);
      boolean postponed;
      double networkFee;
      String walletAddress;
      String chainTransactionId;
      Integer confirmationsReceived;
      Integer confirmationsRequired;
      int seen0;
      // Sequential mode decodes all six elements in order, so seen0 becomes 63, every bit from 0
      // to 5.
      if (beginStructure.decodeSequentially()) {
         postponed = beginStructure.decodeBooleanElement(descriptor, 0);
         networkFee = beginStructure.decodeDoubleElement(descriptor, 1);
         // Optional elements are read through nullable decoding, with null as the starting old
         // value.
         walletAddress = (String)beginStructure.decodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, null);
         chainTransactionId = (String)beginStructure.decodeNullableSerializableElement(descriptor, 3, StringSerializer.INSTANCE, null);
         confirmationsReceived = (Integer)beginStructure.decodeNullableSerializableElement(descriptor, 4, IntSerializer.INSTANCE, null);
         confirmationsRequired = (Integer)beginStructure.decodeNullableSerializableElement(descriptor, 5, IntSerializer.INSTANCE, null);
         seen0 = 63;
      } else {
         // Placeholders for the indexed path: an element that never appears keeps 0.0, false or
         // null here, and its bit stays clear in seen0.
         networkFee = 0.0D;
         boolean reading = true;
         postponed = false;
         walletAddress = null;
         chainTransactionId = null;
         confirmationsReceived = null;
         confirmationsRequired = null;
         seen0 = 0;

         while (reading) {
            int index = beginStructure.decodeElementIndex(descriptor);
            // Each index i sets bit 1 << i. For example, a payload holding postponed, networkFee
            // and confirmationsReceived gives seen0 = 1 | 2 | 16 = 19, with the other three
            // nullable fields left null.
            switch (index) {
            case -1:
               reading = false;
               break;
            case 0:
               postponed = beginStructure.decodeBooleanElement(descriptor, 0);
               seen0 |= 1;
               break;
            case 1:
               networkFee = beginStructure.decodeDoubleElement(descriptor, 1);
               seen0 |= 2;
               break;
            case 2:
               // Passing the value already held as the old value lets a repeated key decode
               // against it; the same holds for indexes 3 to 5.
               walletAddress = (String)beginStructure.decodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, walletAddress);
               seen0 |= 4;
               break;
            case 3:
               chainTransactionId = (String)beginStructure.decodeNullableSerializableElement(descriptor, 3, StringSerializer.INSTANCE, chainTransactionId);
               seen0 |= 8;
               break;
            case 4:
               confirmationsReceived = (Integer)beginStructure.decodeNullableSerializableElement(descriptor, 4, IntSerializer.INSTANCE, confirmationsReceived);
               seen0 |= 16;
               break;
            case 5:
               confirmationsRequired = (Integer)beginStructure.decodeNullableSerializableElement(descriptor, 5, IntSerializer.INSTANCE, confirmationsRequired);
               seen0 |= 32;
               break;
            // Any index outside 0 to 5 aborts decoding with UnknownFieldException.
            default:
               throw new UnknownFieldException(index);
            }
         }
      }

      beginStructure.endStructure(descriptor);
      return new PaymentCryptoDetailsResponse(seen0, postponed, networkFee, walletAddress, chainTransactionId, confirmationsReceived, confirmationsRequired);
   }

   public SerialDescriptor getDescriptor() {
      return descriptor;
   }

   public void serialize(Encoder encoder, Object o) {
      PaymentCryptoDetailsResponse value = (PaymentCryptoDetailsResponse)o;
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeEncoder beginStructure = encoder.beginStructure(descriptor);
      // The two required elements are written unconditionally and first, in index order.
      beginStructure.encodeBooleanElement(descriptor, 0, value.postponed);
      beginStructure.encodeDoubleElement(descriptor, 1, value.networkFee);
      // Only null counts as skippable here. A non-null value is always written, while a null is
      // written only when shouldEncodeElementDefault returns true for the element; otherwise the
      // key is left out entirely.
      if (beginStructure.shouldEncodeElementDefault(descriptor, 2) || value.walletAddress != null) {
         beginStructure.encodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, value.walletAddress);
      }
      if (beginStructure.shouldEncodeElementDefault(descriptor, 3) || value.chainTransactionId != null) {
         beginStructure.encodeNullableSerializableElement(descriptor, 3, StringSerializer.INSTANCE, value.chainTransactionId);
      }
      if (beginStructure.shouldEncodeElementDefault(descriptor, 4) || value.confirmationsReceived != null) {
         beginStructure.encodeNullableSerializableElement(descriptor, 4, IntSerializer.INSTANCE, value.confirmationsReceived);
      }
      if (beginStructure.shouldEncodeElementDefault(descriptor, 5) || value.confirmationsRequired != null) {
         beginStructure.encodeNullableSerializableElement(descriptor, 5, IntSerializer.INSTANCE, value.confirmationsRequired);
      }
      beginStructure.endStructure(descriptor);
   }
}
