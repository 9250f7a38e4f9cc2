/*
 * Holds a minimum amount for one payment processor and currency, and is built through
 * kotlinx.serialization. The lazy array gives contextual serializers for the processor (slot 0)
 * and the currency (slot 1), each with a fallback. Slot 2 is null because the long amount needs no
 * lookup. The constructor takes the decoder's seen-fields mask and throws unless all three
 * elements were present. equals, hashCode and toString cover the same three fields.
 */
package com.brirovio.accept.internal;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import kotlinx.serialization.ContextualSerializer;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerialName;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@SerialName("t50c4d1407d8b")
@Serializable
public final class SdkConfigMinimumAmount {
    public static final SdkConfigMinimumAmountCompanion Companion = new SdkConfigMinimumAmountCompanion();
    /**
     * With PUBLICATION mode, concurrent first calls may each run the initializer, but only one
     * result is published and kept.
     */
    public static final Lazy[] lazySerializers = {LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new Function0() {
        @Override
        public final ContextualSerializer invoke() {
            // ContextualSerializer looks the type up in the format's serializers module and falls
            // back to ValueCodeSerializer when no entry is registered.
            return new ContextualSerializer(Reflection.getOrCreateKotlinClass(PaymentProcessor.class), ValueCodeSerializer.INSTANCE, new KSerializer[0]);
        }
    }), LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new Function0() {
        @Override
        public final ContextualSerializer invoke() {
            // Currency is resolved the same way, falling back to IntCodeSerializer.
            return new ContextualSerializer(Reflection.getOrCreateKotlinClass(Currency.class), IntCodeSerializer.INSTANCE, new KSerializer[0]);
        }
    }), null};
    public final PaymentProcessor paymentProcessor;
    public final Currency currency;
    public final long amount;

    public SdkConfigMinimumAmount(int seenFields, PaymentProcessor paymentProcessor, Currency currency, long amount) {
        // 7 is binary 111: bit 1 for paymentProcessor, 2 for currency and 4 for amount. A mask of
        // 5 lacks currency, so it throws before any field is set.
        if (7 != (seenFields & 7)) {
            PluginExceptionsKt.throwMissingFieldException(seenFields, 7, PaymentRequestSerializer.INSTANCE.getDescriptor());
        }
        this.paymentProcessor = paymentProcessor;
        this.currency = currency;
        this.amount = amount;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SdkConfigMinimumAmount)) {
            return false;
        }
        SdkConfigMinimumAmount other = (SdkConfigMinimumAmount) obj;
        // paymentProcessor and currency are compared by reference with !=, and amount by value.
        if (this.paymentProcessor != other.paymentProcessor) {
            return false;
        }
        if (this.currency != other.currency) {
            return false;
        }
        return this.amount == other.amount;
    }

    @Override
    public int hashCode() {
        // Combines the three fields with the multiplier 31, so equal objects get equal hashes; a
        // null paymentProcessor or currency throws NullPointerException here.
        return (((this.paymentProcessor.hashCode() * 31) + this.currency.hashCode()) * 31) + Long.hashCode(this.amount);
    }

    @Override
    public String toString() {
        return "SdkConfigMinimumAmount(paymentProcessor=" + this.paymentProcessor + ", currency=" + this.currency + ", amount=" + this.amount + ")";
    }
}
