package com.brirovio.accept.internal

import com.brirovio.accept.internal.extension.PaymentReaderClient
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that holds the reader for payment via
 * `client.holdForPayment()`.
 */
internal class HoldForPaymentLambda(
    private val client: PaymentReaderClient,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Suspends until holdForPayment returns. Any exception propagates to the caller.
        client.holdForPayment()
    }
}
