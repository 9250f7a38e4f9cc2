/*
 * Waits on the shared event bus for the payment result matching a token, adds the saved receipt
 * URL where it applies, and sends it before closing the producer.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.domain.data.PayResult
import com.brirovio.accept.domain.data.PaymentEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlin.jvm.internal.Ref

internal class PaymentResultProducer(
    private val producer: ProducerScope<PaymentEvent>,
    private val resultRef: Ref.ObjectRef<String?>,
    private val token: String
) {

    suspend fun run() {
        // first suspends until a PayResultEvent passes IdMatchPredicate(token), then stops
        // collecting.
        val payment = EventBus.sharedEvents.filterIsInstance<PayResultEvent>().first(IdMatchPredicate(token))
        // Only Success and Declined take receiptUrl from resultRef.element, which may still be
        // null.
        val finalResult = when (val r = payment.result) {
            is PayResult.Success  -> r.copy(receiptUrl = resultRef.element)
            is PayResult.Declined -> r.copy(receiptUrl = resultRef.element)
            is PayResult.Canceled -> r
            is PayResult.Failed   -> r
        }
        producer.trySend(PaymentEvent.Result(finalResult))
        // Closing the channel lets collectors complete after this single event.
        producer.close()
    }
}
