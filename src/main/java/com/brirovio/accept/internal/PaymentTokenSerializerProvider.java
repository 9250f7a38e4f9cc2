/*
 * Returns the shared PaymentTokenSerializer singleton, typed as the KSerializer for
 * CancelPaymentRequest.
 */
package com.brirovio.accept.internal;

import kotlinx.serialization.KSerializer;

public final class PaymentTokenSerializerProvider {
   public PaymentTokenSerializerProvider() {
   }

   public KSerializer<CancelPaymentRequest> serializer() {
      return (KSerializer)PaymentTokenSerializer.INSTANCE;
   }
}
