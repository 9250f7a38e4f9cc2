package co.velrario.pos

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.PayMethod
import co.velrario.pos.data.PayOrderInput
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class PosViewModel(context: Context) : ViewModel() {
    private companion object

    private val api = ApiClient(context)

    private val _state = MutableStateFlow(PosState())
    val state: StateFlow<PosState> = _state.asStateFlow()

    private var chargeJob: Job? = null

    /** Teya transaction id — consumed when the order finalizes. */
    private var lastTeyaPaymentId: String? = null

    private fun settle(target: Settle, method: PayMethod, change: String?, cashGiven: String?, tip: String?) {
        // Cancelling any running charge first keeps at most one settlement in flight, so two taps
        // cannot finalize the same order twice.
        chargeJob?.cancel()
        chargeJob = viewModelScope.launch { settleNow(target, method, change, cashGiven, tip) }
    }

    private suspend fun settleNow(
        target: Settle, method: PayMethod, change: String?, cashGiven: String?, tip: String?,
    ) {
        updateCharge { it.copy(polling = true, chargeMessage = null) }
        try {
            val (orderId, publicId, total) = when (target) {
                is Settle.Create -> {
                    val o = api.createOrder(target.input)
                    Triple(o.id, o.publicId, o.total)
                }
                is Settle.Pay -> {
                    val r = api.payOrder(target.orderId, PayOrderInput(target.payments))
                    // Amount charged this call, summed from the inputs in minor units.
                    val paidMinor = target.payments.sumOf { toMinor(it.amount) ?: 0L }
                    if (!r.paid) {
                        saveRun(null)
                        val order = api.order(target.orderId)
                        // If the response's remaining amount cannot be converted, the freshly
                        // fetched order's due amount is used instead.
                        val remainingMinor = toMinor(r.remaining) ?: order.dueMinor
                        val change = if (change != null && (toMinor(change) ?: 0L) > 0) " · " +
                            tr("Tiền thối: {0}", formatMoney(change, _state.value.currency)) else ""
                        // Partly paid: start a fresh charge for the next share and keep the order as target.
                        _state.update {
                            val c0 = it.charge ?: ChargeState()
                            val split = c0.split > 1
                            val paidShares = c0.paidShares + 1
                            // The share count grows to stay one ahead of the shares paid. For
                            // example, split 2 with the second share now paid gives max(2, 3) = 3.
                            // An unsplit charge keeps its count.
                            val split2 = if (split) maxOf(c0.split, paidShares + 1) else c0.split
                            val notice = tr("Đã thu {0} — còn {1}",
                                formatMoney(fromMinor(paidMinor), it.currency),
                                formatMoney(fromMinor(remainingMinor), it.currency)) + change
                            it.copy(
                                charge = ChargeState(
                                    split = split2,
                                    paidShares = paidShares,
                                    evenCustom = c0.evenCustom,
                                    paidAmounts = c0.paidAmounts + paidMinor,
                                    notice = notice,
                                ),
                                target = order,
                            )
                        }
                        return
                    }
                    // Fully paid: take the public id from the matching target, else fetch it.
                    val token = target.orderId
                    val t = _state.value.target?.takeIf { target.orderId == it.id }
                    // A failed lookup does not abort settlement; the order still finishes.
                    val pub = t?.publicId ?: runCatching { api.order(token).publicId }.getOrDefault("")
                    // The elvis binds before the comparison, so a missing charge counts as split
                    // 1. A split charge reports the whole order total; otherwise it reports only
                    // what this call paid.
                    val total = (if (_state.value.charge?.split ?: 1 > 1) _state.value.target?.total else null)
                        ?: fromMinor(paidMinor)
                    Triple(token, pub, total)
                }
            }
            // Customer e-mail goes with the finished order.
            val email = _state.value.customer?.email
            _state.update { it.copy(charge = null) }
            afterOrder()
            val withTeya = method == PayMethod.CREDIT_CARD && s0Teya()
            val done = DoneState(orderId, publicId, true, total, method, cashGiven, change,
                tip = tip,
                customerEmail = email,
                teyaPaymentId = if (withTeya) lastTeyaPaymentId else null,
            )
            // The id is cleared even when it was not attached, so it never reaches a later order.
            lastTeyaPaymentId = null
            _state.update { it.copy(done = done) }
            autoPrint(done)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a replaced or cleared job stops quietly instead of
            // showing an error message.
            throw e
        } catch (e: Exception) {
            // Polling stops before error handling so the charge screen is not left spinning.
            updateCharge { it.copy(polling = false) }
            if (!handleActionError(e) {
                    // Approved-but-unsaved run → retry the order write, never re-charge.
                    if (loadRun() != null) retrySaveApproved() else confirmCharge()
                }
            ) updateCharge { it.copy(chargeMessage = e.userMessage()) }
        }
    }

}
