package com.brirovio.accept.internal

internal class ResultBoxContinuation2(
    private val processor: PaymentRepository
) {

    /**
     * Always passes null as the single argument to cancelPayment.
     */
    suspend fun run() = processor.cancelPayment(null)
}
