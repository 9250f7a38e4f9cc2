/*
 * Precomputes, in a static initializer, a lookup table from RefundReason ordinals to case numbers
 * 1 to 4 for use in switch statements over RefundReason. Each entry is set inside its own try
 * block that swallows NoSuchFieldError. A missing enum constant therefore leaves its slot at 0
 * instead of failing class initialization.
 */
package com.brirovio.accept.internal;

import com.brirovio.accept.domain.data.RefundReason;

public abstract class StatusMappings {
   public static final int[] refundReasonSwitchMap;

   static {
      // Ordinals 0 to 6 of PaymentStatus map to case numbers 1 to 7, one above each ordinal.
      int[] statusSwitchMap = new int[PaymentStatus.values().length];
      try {
         statusSwitchMap[0] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         PaymentStatusCompanion companion = PaymentStatus.Companion;
         statusSwitchMap[1] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         PaymentStatusCompanion companion = PaymentStatus.Companion;
         statusSwitchMap[2] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         PaymentStatusCompanion companion = PaymentStatus.Companion;
         statusSwitchMap[3] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         PaymentStatusCompanion companion = PaymentStatus.Companion;
         statusSwitchMap[4] = 5;
      } catch (NoSuchFieldError e) {
      }
      try {
         PaymentStatusCompanion companion = PaymentStatus.Companion;
         statusSwitchMap[5] = 6;
      } catch (NoSuchFieldError e) {
      }
      try {
         PaymentStatusCompanion companion = PaymentStatus.Companion;
         statusSwitchMap[6] = 7;
      } catch (NoSuchFieldError e) {
      }
      // Sized to the number of RefundReason constants; any reason not listed below keeps the value
      // 0.
      int[] refundReasons = new int[RefundReason.values().length];
      try {
         refundReasons[RefundReason.CUSTOMER_REQUEST.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         refundReasons[RefundReason.DUPLICATE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         refundReasons[RefundReason.FRAUDULENT.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         refundReasons[RefundReason.EXPIRED_CHARGE.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      // The table is assigned to the field only after all entries have been written.
      refundReasonSwitchMap = refundReasons;
   }
}
