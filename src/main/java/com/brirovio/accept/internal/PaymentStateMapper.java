/*
 * Maps a backend PaymentStatus to the domain PaymentState by enum ordinal. Ordinals 0 to 5 become
 * PENDING, SUCCESS, CANCELLED, REFUNDED, FAILED and ACTION_NEEDED, in that order.
 */
package com.brirovio.accept.internal;

import com.brirovio.accept.domain.data.PaymentState;

import kotlin.NoWhenBranchMatchedException;

public abstract class PaymentStateMapper {
   public static final PaymentState toPaymentState(PaymentStatus status) {
      switch (status.ordinal()) {
         case 0:
            return PaymentState.PENDING;
         case 1:
            return PaymentState.SUCCESS;
         case 2:
            return PaymentState.CANCELLED;
         case 3:
            return PaymentState.REFUNDED;
         case 4:
            return PaymentState.FAILED;
         case 5:
            return PaymentState.ACTION_NEEDED;
         case 6:
            // Ordinal 6 is rejected with UnknownBackendValueException instead of being mapped to a
            // domain state.
            throw new UnknownBackendValueException("StatusEnum");
         default:
            throw new NoWhenBranchMatchedException();
      }
   }
}
