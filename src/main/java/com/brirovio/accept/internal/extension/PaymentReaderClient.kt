package com.brirovio.accept.internal.extension

/**
 * Holder of the contactless reader outside payments, asked to hand the reader
 * over while a payment uses it.
 */
public interface PaymentReaderClient {

    /**
     * Releases the reader so the payment that follows can take it.
     */
    public suspend fun holdForPayment()

    /** Takes the reader back now that payment work is done; never suspends. */
    public fun releaseAfterPayment()
}
