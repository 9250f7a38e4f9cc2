package com.brirovio.accept.internal.extension

import com.brirovio.accept.AcceptLogLevel
import com.brirovio.accept.internal.AcceptLog
import com.brirovio.accept.internal.LogCategory
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Longest wait for NFC tag work to let go of the reader before the payment
 * goes ahead without that acknowledgement.
 */
private val RELEASE_TIMEOUT = 2.seconds

internal object PaymentReaderRegistry {

    /**
     * The reader holder currently registered, if any.
     */
    @Volatile
    var client: PaymentReaderClient? = null

    /**
     * Hands the reader over from NFC tag work before a payment occupies it,
     * bounded by [RELEASE_TIMEOUT] so a hung tag operation can never stall
     * the payment.
     */
    internal suspend fun holdForPayment() {
        // Read the volatile field once so a concurrent change cannot swap clients mid-call; with
        // no client there is nothing to hand over.
        val wiredClient = client ?: return
        val requestedAt = TimeSource.Monotonic.markNow()
        try {
            // The true result makes null mean only that the timeout expired.
            val released = withTimeoutOrNull(RELEASE_TIMEOUT) {
                wiredClient.holdForPayment()
                true
            }
            if (released != null) {
                AcceptLog.log(AcceptLogLevel.DEBUG, LogCategory.INTERNAL, null) { "contactless reader taken from NFC tag work for the payment in ${requestedAt.elapsedNow().inWholeMilliseconds} ms" }
            } else {
                AcceptLog.warn(null, { "NFC tag work did not release the reader within $RELEASE_TIMEOUT" }, 0)
            }
        } catch (cancellation: CancellationException) {
            // Rethrown so cancelling the caller is not logged as a client failure.
            throw cancellation
        } catch (wiredClientBug: Exception) {
            // Any other client failure is only logged, and the payment proceeds.
            AcceptLog.warn(wiredClientBug, { "NFC tag work failed to release the reader" }, 0)
        }
    }

    /**
     * Returns the reader to NFC tag work once the payment stops using it.
     */
    internal fun releaseAfterPayment() {
        // No timeout or catch here: a client exception reaches the caller.
        val wiredClient = client ?: return
        wiredClient.releaseAfterPayment()
        AcceptLog.log(AcceptLogLevel.DEBUG, LogCategory.INTERNAL, null) { "contactless reader handed back to NFC tag work after the payment" }
    }
}
