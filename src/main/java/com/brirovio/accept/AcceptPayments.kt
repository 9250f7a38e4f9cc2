package com.brirovio.accept

import android.content.Context
import com.brirovio.accept.domain.data.CustomerFacingFlipConfig
import com.brirovio.accept.domain.data.NfcPositionConfig
import com.brirovio.accept.domain.data.PaymentDisplay
import com.brirovio.accept.domain.data.PaymentEvent
import com.brirovio.accept.domain.data.PaymentReceiptConfig
import com.brirovio.accept.domain.data.PaymentState
import com.brirovio.accept.domain.data.PaymentStatus
import com.brirovio.accept.domain.data.RefundReason
import com.brirovio.accept.internal.AcceptLog
import com.brirovio.accept.internal.AuthenticatedCaller
import com.brirovio.accept.internal.DisplayProvider
import com.brirovio.accept.internal.EventSender
import com.brirovio.accept.internal.LogCategory
import com.brirovio.accept.internal.PaymentCoordinator
import com.brirovio.accept.internal.PaymentDisplayHolder
import com.brirovio.accept.internal.RefundGuard
import com.brirovio.accept.internal.ResultUnwrapper
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Customer-presented payments.
 *
 * - [pay] returns a [Flow] of [PaymentEvent]s.
 * - [cancel], [refund] and [status] act on a payment by its token.
 */
public class AcceptPayments internal constructor(
    private val getPaymentStatusUseCase: EventSender,
    private val cancelPaymentUseCase: AuthenticatedCaller,
    private val refundPaymentUseCase: RefundGuard,
    private val payUseCase: PaymentCoordinator,
    private val displayProvider: DisplayProvider,
    internal val context: Context,
) {
    /**
     * Allows one pay() flow per instance. It is set at the start of run() and cleared in its
     * finally block.
     */
    private val busy = AtomicBoolean(false)

    // Session defaults for the options of [pay]; changed through [setOptions].
    private var receiptConfig: PaymentReceiptConfig = PaymentReceiptConfig.Show()
    private var nfcPositionConfig: NfcPositionConfig = NfcPositionConfig.Unspecified
    // Session transaction timeout; `null` until set through [setOptions].
    private var transactionTimeout: Duration? = null

    private var customerFacingFlipConfig: CustomerFacingFlipConfig = CustomerFacingFlipConfig.Automatic

    /**
     * Starts a payment of [amount] in [currency] and emits its [PaymentEvent]s.
     *
     * Options passed as `null` fall back to the session defaults set via [setOptions].
     */
    public fun pay(
        amount: Long,
        currency: String,
        paymentToken: String? = null,
        receiptConfig: PaymentReceiptConfig? = null,
        nfcPosition: NfcPositionConfig? = null,
        metadata: Map<String, String> = emptyMap(),
        tip: Long? = null,
        transactionTimeout: Duration? = null,
        customerFacingFlip: CustomerFacingFlipConfig? = null,
        display: PaymentDisplay? = null,
    ): Flow<PaymentEvent> = callbackFlow {
        val producer = PaymentChannelProducer(
            outer = this,
            amount = amount,
            currency = currency,
            paymentToken = paymentToken,
            receiptConfig = receiptConfig,
            nfcPosition = nfcPosition,
            metadata = metadata,
            tip = tip,
            transactionTimeout = transactionTimeout,
            customerFacingFlip = customerFacingFlip,
            display = display,
        )
        // run() is an extension on ProducerScope, so it needs the producer as a receiver; this
        // here is the callbackFlow scope.
        with(producer) { run() }
    }

    /**
     * Cancels the payment identified by [paymentToken].
     */
    public suspend fun cancel(paymentToken: String): PaymentState {
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { "payments.cancel() called" }
        return ResultUnwrapper.unwrap(cancelPaymentUseCase.callAuthenticated(paymentToken)
            .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { "payments.cancel() failed" } })
    }

    /**
     * Refunds the payment identified by [paymentToken] for the given [reason].
     */
    public suspend fun refund(paymentToken: String, reason: RefundReason): PaymentState {
        // Only the reason is logged, never the payment token.
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { "payments.refund() called reason=$reason" }
        return ResultUnwrapper.unwrap(
            refundPaymentUseCase.refund(paymentToken, reason)
                .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { "payments.refund() failed" } }
        )
    }

    /**
     * Sets the session defaults that [pay] uses for options passed as `null`.
     * [display] is kept in [PaymentDisplayHolder].
     */
    public fun setOptions(
        receiptConfig: PaymentReceiptConfig = this.receiptConfig,
        nfcPosition: NfcPositionConfig = this.nfcPositionConfig,
        transactionTimeout: Duration? = this.transactionTimeout,
        customerFacingFlip: CustomerFacingFlipConfig = this.customerFacingFlipConfig,
        display: PaymentDisplay = PaymentDisplayHolder.current,
    ) {
        // Each parameter defaults to the current value, so arguments left out keep their setting.
        this.receiptConfig = receiptConfig
        this.nfcPositionConfig = nfcPosition
        this.transactionTimeout = transactionTimeout
        this.customerFacingFlipConfig = customerFacingFlip
        // Display is stored in PaymentDisplayHolder, not in a field of this instance.
        PaymentDisplayHolder.current = display
    }

    /**
     * Queries the status of the payment identified by [paymentToken].
     */
    public suspend fun status(paymentToken: String): PaymentStatus {
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { "payments.status() called" }
        return ResultUnwrapper.unwrap(getPaymentStatusUseCase.status(paymentToken)
            .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { "payments.status() failed" } })
    }

    /**
     * Body of the [pay] flow: takes the one-payment-in-flight lock, checks
     * authentication, resolves the per-call options against the session defaults
     * and hands the payment to [payUseCase].
     */
    private inner class PaymentChannelProducer(
        private val outer: ProducerScope<PaymentEvent>,
        private val amount: Long,
        private val currency: String,
        private val paymentToken: String?,
        private val receiptConfig: PaymentReceiptConfig?,
        private val nfcPosition: NfcPositionConfig?,
        private val metadata: Map<String, String>,
        private val tip: Long?,
        private val transactionTimeout: Duration?,
        private val customerFacingFlip: CustomerFacingFlipConfig?,
        private val display: PaymentDisplay?,
    ) : PaymentLaunch {

        /** Body block built in [presented] and passed on when the payment is launched. */
        private var bodyBlock: com.brirovio.accept.ui.BodySchemaBlock? = null

        suspend fun ProducerScope<PaymentEvent>.run() {
            // Only one payment may run at a time; a second call fails before touching
            // the session. The lock is released in the finally block.
            if (!busy.compareAndSet(false, true)) {
                AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { "payments.pay() rejected — already in flight" }
                // trySend does not suspend. Its result is ignored, so the event is dropped if the
                // channel is already closed.
                outer.trySend(
                    PaymentEvent.Failed(
                        AcceptException(
                            "A payment is already in progress. Wait for it to " +
                                "complete or cancel before starting another.",
                        ),
                    ),
                )
                // This return is outside the try, so the finally block does not clear the flag
                // held by the payment already running.
                return
            }
            // From here on the lock is held. Every exit below, including returns and exceptions,
            // passes through the finally block.
            try {
            AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { "payments.pay() called amount=$amount currency=$currency" }
            // Authentication is checked first; on failure a [PaymentEvent.Failed] is
            // emitted and nothing is opened.
            payUseCase.flushPendingBlock()
            // Both flushes run before the auth check, so they happen even when preflight fails.
            payUseCase.flushSignupResult()
            payUseCase.preflightAuth()
                .onFailure {
                    AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { "payments.pay() failed at preflight auth" }
                    outer.trySend(PaymentEvent.Failed(it))
                    // A non-local return from run(); the finally block still releases the lock.
                    return
                }
            // Per-call overrides fall back to the session defaults from
            // [setOptions], read once at the start of the payment.
            val callReceiptConfig = receiptConfig ?: this@AcceptPayments.receiptConfig
            val callNfcPosition = nfcPosition ?: this@AcceptPayments.nfcPositionConfig
            // The timeout can still be null when neither the call nor setOptions supplied one.
            val callTimeout = transactionTimeout ?: this@AcceptPayments.transactionTimeout

            // A display passed to the call wins; otherwise the provider's display is used.
            val paymentDisplay = display ?: this@AcceptPayments.displayProvider.paymentDisplay
            when (paymentDisplay) {
                // These modes need no screen setup before launch.
                PaymentDisplay.Automatic, PaymentDisplay.SdkOrchestrated -> {}
                is PaymentDisplay.BuiltInUi -> {
                    // The provider's renderer takes precedence over the display's own. This local
                    // shadows the bodyBlock property, and launch below receives the property, not
                    // this value.
                    val bodyBlock = (this@AcceptPayments.displayProvider.renderer() ?: paymentDisplay.renderer)
                        ?.let { it.content() }
                    // With no renderer, or no content, the screen is set without a body block.
                    if (bodyBlock != null) {
                        paymentDisplay.presented(bodyBlock.fields, bodyBlock.options)
                        this@AcceptPayments.displayProvider.setScreenTo(paymentDisplay, bodyBlock)
                    } else {
                        this@AcceptPayments.displayProvider.setScreenTo(paymentDisplay)
                    }
                }
            }
            // The lock is held until this call returns or throws.
            this@AcceptPayments.payUseCase.launch(
                launcher = this@PaymentChannelProducer,
                amount = amount,
                currency = currency,
                paymentToken = paymentToken,
                receiptConfig = callReceiptConfig,
                nfcPosition = callNfcPosition,
                metadata = metadata,
                tip = tip,
                transactionTimeout = callTimeout,
                bodyBlock = bodyBlock,
                merchantActivity = foregroundActivity(),
                paymentDisplay = paymentDisplay,
                customerFacingFlip = customerFacingFlip ?: this@AcceptPayments.customerFacingFlipConfig,
                sendTerminal = { ev ->
                    AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { "payments.pay() terminal event emitted: ${ev::class.java.simpleName}" }
                    outer.trySend(ev)
                },
            )
            } finally {
                busy.set(false)
            }
        }

        /**
         * Each call replaces any body block built by an earlier call.
         */
        override fun presented(
            fields: List<com.brirovio.accept.ui.Field>,
            options: com.brirovio.accept.ui.BodyOptions,
        ) {
            // Keeps the presented fields and options as the body block for the launch.
            val programmatic = com.brirovio.accept.ui.NativePresentation(fields, options)
            bodyBlock = com.brirovio.accept.api.BodySchema.build(
                programmatic.fields,
                programmatic.options,
            )
        }

        /**
         * Waits for a foreground lifecycle owner before starting the launch.
         */
        override suspend fun launch(
            url: String,
            transactionId: String,
            allowedRedirectUrls: Map<String, String>?,
        ): LaunchResult = ActivityLauncher.launchWithRedirects(
            context = context,
            url = url,
            transactionId = transactionId,
            allowedRedirectUrls = allowedRedirectUrls,
            lifecycleOwner = awaitForegroundLifecycleOwner(),
        )
    }
}
