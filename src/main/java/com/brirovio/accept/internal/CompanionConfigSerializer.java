/*
 * Converts CompanionConfigResponse to and from a three-element structure: the
 * canInitiatePaymentInCompanion boolean, a nullable loyalty config handled by
 * SdkOrganizationLoyaltyConfigSerializer, and the customListingUrl string. A static block builds
 * the single shared instance and its descriptor. deserialize and serialize both use that
 * descriptor, which keeps element indexes aligned. Decoding collects the values plus a seen0
 * bitmask and hands both to the CompanionConfigResponse constructor.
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
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class CompanionConfigSerializer implements GeneratedSerializer {
   public static final CompanionConfigSerializer INSTANCE;
   private static final SerialDescriptor descriptor;

   static {
      CompanionConfigSerializer serializer = new CompanionConfigSerializer();
      INSTANCE = serializer;
      // The order of the elements added here fixes indexes 0, 1 and 2, which are used everywhere
      // below; the false flag marks none of them as optional.
      PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("t3d473509bbbf", serializer, 3);
      generatedDescriptor.addElement("canInitiatePaymentInCompanion", false);
      generatedDescriptor.addElement("loyaltyConfig", false);
      generatedDescriptor.addElement("customListingUrl", false);
      descriptor = generatedDescriptor;
   }

   /**
    * Entries must follow descriptor index order. Only the loyalty config is wrapped as nullable,
    * so an explicit null is accepted for that element.
    */
   public KSerializer<?>[] childSerializers() {
      return new KSerializer[]{
         (KSerializer)BooleanSerializer.INSTANCE,
         (KSerializer)BuiltinSerializersKt.getNullable(SdkOrganizationLoyaltyConfigSerializer.INSTANCE),
         (KSerializer)StringSerializer.INSTANCE
      };
   }

   public Object deserialize(Decoder decoder) {
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeDecoder beginStructure = decoder.beginStructure(descriptor);
      boolean canInitiatePaymentInCompanion;
      SdkOrganizationLoyaltyConfigResponse loyaltyConfig;
      String customListingUrl;
      int seen0;
      // In sequential mode the format promises every element in index order, so each one is read
      // once and seen0 is set to 7, bits 0 to 2.
      if (beginStructure.decodeSequentially()) {
         canInitiatePaymentInCompanion = beginStructure.decodeBooleanElement(descriptor, 0);
         loyaltyConfig = (SdkOrganizationLoyaltyConfigResponse)beginStructure.decodeNullableSerializableElement(descriptor, 1, SdkOrganizationLoyaltyConfigSerializer.INSTANCE, null);
         customListingUrl = beginStructure.decodeStringElement(descriptor, 2);
         seen0 = 7;
      } else {
         boolean reading = true;
         canInitiatePaymentInCompanion = false;
         loyaltyConfig = null;
         customListingUrl = null;
         seen0 = 0;

         while (reading) {
            // In indexed mode, decodeElementIndex returns -1 once the structure is exhausted,
            // which ends the loop. Each known index sets its bit; for example, reading only
            // elements 0 and 2 leaves seen0 = 1 | 4 = 5.
            int index = beginStructure.decodeElementIndex(descriptor);
            if (index != -1) {
               if (index != 0) {
                  if (index != 1) {
                     if (index != 2) {
                        throw new UnknownFieldException(index);
                     }

                     customListingUrl = beginStructure.decodeStringElement(descriptor, 2);
                     seen0 |= 4;
                  } else {
                     // The previous loyaltyConfig is passed as the old value, so a repeated key is
                     // decoded against what was already read.
                     loyaltyConfig = (SdkOrganizationLoyaltyConfigResponse)beginStructure.decodeNullableSerializableElement(descriptor, 1, SdkOrganizationLoyaltyConfigSerializer.INSTANCE, loyaltyConfig);
                     seen0 |= 2;
                  }
               } else {
                  canInitiatePaymentInCompanion = beginStructure.decodeBooleanElement(descriptor, 0);
                  seen0 |= 1;
               }
            } else {
               reading = false;
            }
         }
      }

      // endStructure has to follow the last read so the decoder can finish consuming the
      // structure.
      beginStructure.endStructure(descriptor);
      return new CompanionConfigResponse(seen0, canInitiatePaymentInCompanion, loyaltyConfig, customListingUrl);
   }

   public SerialDescriptor getDescriptor() {
      return descriptor;
   }

   /**
    * Writes all three elements in index order; a null loyaltyConfig is still written as a null
    * element rather than skipped.
    */
   public void serialize(Encoder encoder, Object o) {
      CompanionConfigResponse value = (CompanionConfigResponse)o;
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeEncoder beginStructure = encoder.beginStructure(descriptor);
      beginStructure.encodeBooleanElement(descriptor, 0, value.canInitiatePaymentInCompanion);
      beginStructure.encodeNullableSerializableElement(descriptor, 1, SdkOrganizationLoyaltyConfigSerializer.INSTANCE, value.loyaltyConfig);
      beginStructure.encodeStringElement(descriptor, 2, value.customListingUrl);
      beginStructure.endStructure(descriptor);
   }
}
