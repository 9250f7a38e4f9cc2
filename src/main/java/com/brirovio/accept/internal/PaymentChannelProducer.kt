/*
 * Turns one payment request into a stream of PaymentEvent values sent through a producer channel.
 * It first claims the shared busy flag on AcceptPayments, then starts the transaction through the
 * pay use case, where each per-call setting left null falls back to the matching default on
 * payments. It next holds the reader registry and starts PayHostActivity on a resolved display. A
 * child job running PaymentResultProducer forwards the outcome, and closing the channel cancels
 * that job, releases the reader and clears busy.
 */
package com.brirovio.accept.internal

import android.content.Intent
import com.brirovio.accept.AcceptException
import com.brirovio.accept.AcceptLogLevel
import com.brirovio.accept.AcceptPayments
import com.brirovio.accept.PaymentCreationFailed
import com.brirovio.accept.PaymentInProgress
import com.brirovio.accept.domain.data.CustomerFacingFlipConfig
import com.brirovio.accept.domain.data.NfcPositionConfig
import com.brirovio.accept.domain.data.PaymentDisplay
import com.brirovio.accept.domain.data.PaymentEvent
import com.brirovio.accept.domain.data.PaymentReceiptConfig
import com.brirovio.accept.internal.extension.PaymentReaderRegistry
import com.brirovio.accept.internal.plugin.PayHostActivity
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.time.Duration
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Produces the payment events of one pay() call: starts the transaction and launches
 * PayHostActivity on the chosen display.
 */
internal class PaymentChannelProducer(
    private val payments: AcceptPayments,
    private val amount: Long,
    private val currency: String,
    private val reference: String?,
    private val receiptConfig: PaymentReceiptConfig?,
    private val nfcConfig: NfcPositionConfig?,
    private val metadata: Map<String, String>,
    private val expiry: Long?,
    private val timeout: Duration?,
    private val flipConfig: CustomerFacingFlipConfig?,
    private val display: PaymentDisplay?,
) {
    suspend fun produce(scope: ProducerScope<PaymentEvent>) { scope.producePayment() }

    private suspend fun ProducerScope<PaymentEvent>.producePayment() {
        // compareAndSet lets only one call proceed while busy is set; a second call gets
        // CreationFailed(PaymentInProgress) and a closed channel without resetting busy, so the
        // running call keeps its claim.
        if (!payments.busy.compareAndSet(false, true)) {
            trySend(PaymentEvent.CreationFailed(PaymentInProgress))
            close()
            return
        }
        AcceptLog.log(AcceptLogLevel.INFO, LogVisibility.PUBLIC, null) { describePayment(amount, currency) }
        trySend(PaymentEvent.Creating)

        // The ObjectRef is a mutable cell shared by the onCreated lambda, which fills it, and
        // PaymentResultProducer, which reads it later.
        val responseUrl = Ref.ObjectRef<String?>()
        val prepared = payments.payUseCase.startTransaction(
            amount = amount,
            currency = currency,
            reference = reference,
            receiptConfig = receiptConfig ?: payments.receiptConfig,
            nfcConfig = nfcConfig ?: payments.nfcPositionConfig,
            metadata = metadata,
            tipAmount = expiry,
            timeout = timeout ?: payments.transactionTimeout,
            customerFacingFlipConfig = flipConfig ?: payments.customerFacingFlipConfig,
            onCreated = { payUrl, url ->
                responseUrl.element = url
                trySend(
                    PaymentEvent.Created(
                        paymentToken = payUrl,
                        receiptUrl = url,
                    )
                )
            },
        ).onFailure { t ->
            AcceptLog.log(AcceptLogLevel.ERROR, LogVisibility.PUBLIC, t) { buildFailedMessage() }
        }.getOrElse { t ->
            payments.busy.set(false)
            // busy is cleared above because this early return never reaches awaitClose. Errors
            // that are not already an AcceptException are wrapped in PaymentCreationFailed, so
            // listeners always receive an AcceptException.
            val e = t as? AcceptException ?: PaymentCreationFailed(t)
            trySend(PaymentEvent.CreationFailed(e))
            close()
            return
        }

        // NonCancellable lets holdForPayment run to completion even if the collector cancels while
        // it is running.
        withContext(NonCancellable) { PaymentReaderRegistry.holdForPayment() }
        trySend(PaymentEvent.Launched)

        // The same id goes into the intent and to PaymentResultProducer, linking the launched activity to
        // this call's result.
        val requestId = UUID.randomUUID().toString()
        // A display passed to this call wins over PaymentDisplayHolder.current.
        val displayId = payments.displayProvider.resolveDisplayId(display ?: PaymentDisplayHolder.current)
        // FLAG_ACTIVITY_NEW_TASK is what Android requires to start an activity from a context that
        // is not an Activity.
        val intent = Intent(payments.context, PayHostActivity::class.java)
            .putExtra("com.brirovio.accept.extra.PLUGIN_INTENT", prepared.intent)
            .putExtra("com.brirovio.accept.extra.PAYMENT_TOKEN_HOST", prepared.paymentToken)
            .putExtra("com.brirovio.accept.extra.PAY_REQUEST_ID", requestId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
        DisplayLauncher.startActivityOnDisplay(payments.context, intent, displayId)

        // responseUrl holds what onCreated stored during startTransaction, or null if it never ran.
        val pollJob = launch { PaymentResultProducer(this@producePayment, responseUrl, requestId).run() }
        // awaitClose suspends until the channel is closed or the collector cancels, so this block
        // is the single cleanup path once the activity has launched. busy is cleared last, after
        // polling stops and the reader is released.
        awaitClose {
            pollJob.cancel()
            PaymentReaderRegistry.releaseAfterPayment()
            payments.busy.set(false)
        }
    }

    /**
     * Builds the INFO log text, with only amount and currency.
     */
    private fun describePayment(amount: Long, currency: String): String =
        "payments.pay() amount=$amount currency=$currency"

    private fun buildFailedMessage(): String = "payments.pay() failed to build intent"
}
