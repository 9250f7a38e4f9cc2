/*
 * Immutable record of one payment method's onboarding state: the method and its processor, four
 * flags (onboarded, allowed, ready, submitted), a reason code and a status. kotlinx.serialization
 * builds it through the seen0 constructor, which requires all eight elements to be present. The
 * static $childSerializers table supplies contextual serializers for the four object-typed
 * elements, in element order. equals, hashCode and toString give it value semantics over all eight
 * fields.
 */
package com.brirovio.accept.internal;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Reflection;

import kotlinx.serialization.ContextualSerializer;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerialName;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
@SerialName("t419ddcfad95a")
public final class PaymentMethodStatus {
   public static final PaymentMethodStatusCompanion Companion = new PaymentMethodStatusCompanion();
   public final boolean allowed;
   public final boolean onboarded;
   public final PaymentProcessor processor;
   public final PaymentMethod method;
   public final boolean ready;
   public final IntCodeEnum reason;
   public final ActionDto status;
   public final boolean submitted;
   // Element serializers by index; null for the plain boolean elements.
   public static final Lazy[] $childSerializers = new Lazy[]{
      LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
         () -> new ContextualSerializer<>(Reflection.getOrCreateKotlinClass(PaymentMethod.class), ResponseCodeSerializer.INSTANCE, new KSerializer[0])),
      LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
         () -> new ContextualSerializer<>(Reflection.getOrCreateKotlinClass(PaymentProcessor.class), ValueCodeSerializer.INSTANCE, new KSerializer[0])),
      null,
      null,
      null,
      LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
         () -> new ContextualSerializer<>(Reflection.getOrCreateKotlinClass(IntCodeEnum.class), IntCodeEnumSerializer.INSTANCE, new KSerializer[0])),
      null,
      LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
         () -> new ContextualSerializer<>(Reflection.getOrCreateKotlinClass(ActionDto.class), OpenApiEnumSerializer.INSTANCE, new KSerializer[0]))
   };

   /**
    * Deserialization constructor. seen0 is a bitmask in which bit i is set when element i was
    * decoded, in the order method, processor, onboarded, allowed, ready, reason, submitted,
    * status.
    */
   public PaymentMethodStatus(int seen0, PaymentMethod method, PaymentProcessor processor, boolean onboarded, boolean allowed, boolean ready, IntCodeEnum reason, boolean submitted, ActionDto status) {
      // All eight bits are required. For example, a payload without reason gives seen0 = 255 - 32
      // = 223, the masked value differs from 255, and construction fails before any field is
      // assigned.
      if (255 != (seen0 & 255)) {
         PluginExceptionsKt.throwMissingFieldException(seen0, 255, OnboardingStatusPayloadSerializer.INSTANCE.getDescriptor());
      }
      this.method = method;
      this.processor = processor;
      this.onboarded = onboarded;
      this.allowed = allowed;
      this.ready = ready;
      this.reason = reason;
      this.submitted = submitted;
      this.status = status;
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof PaymentMethodStatus)) {
         return false;
      }
      PaymentMethodStatus other = (PaymentMethodStatus) o;
      // Object-typed fields are compared by reference, so two instances are equal only when they
      // share the very same method, processor, reason and status objects.
      if (method != other.method) {
         return false;
      }
      if (processor != other.processor) {
         return false;
      }
      if (onboarded != other.onboarded) {
         return false;
      }
      if (allowed != other.allowed) {
         return false;
      }
      if (ready != other.ready) {
         return false;
      }
      if (reason != other.reason) {
         return false;
      }
      if (submitted != other.submitted) {
         return false;
      }
      return status == other.status;
   }

   @Override
   public final int hashCode() {
      // Standard multiply-by-31 fold in field order: each step adds the next field's hash to the
      // running result and multiplies by 31. The last field, status, is added without a final
      // multiply.
      int result = method.hashCode() * 31;
      result = (processor.hashCode() + result) * 31;
      result = (Boolean.hashCode(onboarded) + result) * 31;
      result = (Boolean.hashCode(allowed) + result) * 31;
      result = (Boolean.hashCode(ready) + result) * 31;
      result = (reason.hashCode() + result) * 31;
      result = (Boolean.hashCode(submitted) + result) * 31;
      return status.hashCode() + result;
   }

   @Override
   public final String toString() {
      return "SdkOnboardingStatusGetResponsePaymentMethodStatus(method=" + method + ", processor=" + processor + ", onboarded=" + onboarded
            + ", allowed=" + allowed + ", ready=" + ready + ", reason=" + reason + ", submitted=" + submitted + ", status=" + status + ")";
   }
}
