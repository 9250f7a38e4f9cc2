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
import com.brirovio.accept.internal.PaymentChannelProducer
import com.brirovio.accept.internal.PaymentCoordinator
import com.brirovio.accept.internal.PaymentDisplayHolder
import com.brirovio.accept.internal.RefundGuard
import com.brirovio.accept.internal.unwrap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration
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
    internal val payUseCase: PaymentCoordinator,
    internal val displayProvider: DisplayProvider,
    internal val context: Context,
) {
    /**
     * Allows one pay() flow per instance. It is set at the start of run() and cleared in its
     * finally block.
     */
    internal val busy = AtomicBoolean(false)

    // Session defaults for the options of [pay]; changed through [setOptions].
    internal var receiptConfig: PaymentReceiptConfig = PaymentReceiptConfig.Show()
    internal var nfcPositionConfig: NfcPositionConfig = NfcPositionConfig.Unspecified
    // Session transaction timeout; `null` until set through [setOptions].
    internal var transactionTimeout: Duration? = null

    internal var customerFacingFlipConfig: CustomerFacingFlipConfig = CustomerFacingFlipConfig.Automatic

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
        PaymentChannelProducer(
            this@AcceptPayments, amount, currency, paymentToken, receiptConfig, nfcPosition, metadata, tip,
            transactionTimeout, customerFacingFlip, display,
        ).produce(this)
    }

    /**
     * Cancels the payment identified by [paymentToken].
     */
    public suspend fun cancel(paymentToken: String): PaymentState {
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { "payments.cancel() called" }
        return cancelPaymentUseCase.callAuthenticated(paymentToken)
            .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { "payments.cancel() failed" } }.unwrap()
    }

    /**
     * Refunds the payment identified by [paymentToken] for the given [reason].
     */
    public suspend fun refund(paymentToken: String, reason: RefundReason): PaymentState {
        // Only the reason is logged, never the payment token.
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { "payments.refund() called reason=$reason" }
        return refundPaymentUseCase.refund(paymentToken, reason)
                .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { "payments.refund() failed" } }.unwrap()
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
        return getPaymentStatusUseCase.getPaymentStatus(paymentToken)
            .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { "payments.status() failed" } }.unwrap()
    }
}
