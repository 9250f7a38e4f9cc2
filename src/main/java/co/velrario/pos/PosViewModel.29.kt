package co.velrario.pos

import android.app.Application
import androidx.lifecycle.ViewModel
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.ApiException
import co.velrario.pos.data.PayMethod
import co.velrario.pos.data.PrintTeyaRefundSlipInput
import co.velrario.pos.data.RefundOrderInput
import co.velrario.pos.data.UndoPaymentInput
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

// This file shows part of the class PosViewModel: the refund and undo-payment actions,
// which queue their work through launchBusy. The members they use are listed below.
//   public fun loadOrders()
//   public fun loadTables()
//   private fun launchBusy(retry: (() -> Unit)?, block: suspend () -> Unit)
class PosViewModel(app: Application) : ViewModel() {
    private val api = ApiClient(app, encrypted = EncryptedName(app))
    private val _state = MutableStateFlow(PosState(loading = true, offlineCount = offlineOutbox().size()))
    val state: StateFlow<PosState> = _state

    private var actionPin: String? = null
    private var pinReason: String? = null
    private var usedActionPin = false

    /**
     * Refund the current refund draft. A pending manager action PIN, if any, is used once as the
     * manager PIN. If the card gateway cannot refund, the draft is marked instead of failing.
     * On success the refreshed order replaces the draft and the order and table lists reload.
     */
    fun refundOrder(input: RefundOrderInput) {
        // Without a refund draft nothing is launched. The draft captured here supplies the key and
        // orderId even if the state changes later.
        val refund = _state.value.refund ?: return
        pinReason = tr("Hoàn tiền cần quản lý duyệt. Quản lý nhập PIN của mình.")
        launchBusy(retry = { refundOrder(input) }) {
            // The pending action PIN is taken and cleared before the call, so it is sent only
            // once. A retry or a later action falls back to input.managerPin.
            val s = actionPin
            actionPin = null
            usedActionPin = s != null
            val refundInput = input.copy(key = refund.key, managerPin = s ?: input.managerPin)
            try {
                api.refundOrder(refund.orderId, refundInput)
            } catch (e: ApiException) {
                // Only this gateway code is absorbed. Any other ApiException goes on to
                // launchBusy. The absorbed case returns before pinReason is cleared and before the
                // lists reload.
                if (e.code != "GATEWAY_REFUND_UNSUPPORTED") throw e
                _state.update { it.copy(refund = refund.copy(approved = true)) }
                return@launchBusy
            }
            // This is reached only after the refund call succeeded, so the consumed PIN is no
            // longer marked as used.
            usedActionPin = false
            pinReason = null
            // After a successful card refund, print the refund slip on the Teya terminal
            // (best-effort — the refund itself already succeeded, so a print error is swallowed).
            if (refundInput.method == PayMethod.CREDIT_CARD && _state.value.teyaOn) {
                runCatching {
                    api.printTeyaRefundSlip(
                        PrintTeyaRefundSlipInput(refund.orderId, refund.key, _state.value.branchId),
                    )
                }
            }
            _state.update { it.copy(refund = null, order = api.order(refund.orderId)) }
            loadOrders()
            loadTables()
        }
    }

    /**
     * Undo a payment with a reason and a manager PIN, then refresh the order and reload the
     * order and table lists. PIN failures (401/403) surface as a wrong-PIN error.
     */
    fun undoPayment(orderId: String, reason: String, pin: String, done: () -> Unit) {
        launchBusy {
            try {
                api.undoPayment(orderId, UndoPaymentInput(reason.trim(), pin))
            } catch (e: ApiException) {
                // The HTTP status is kept and only the message changes, so callers can still
                // branch on 401/403.
                if (e.status == 401 || e.status == 403) throw ApiException(e.status, tr("PIN quản lý không đúng"))
                throw e
            }
            // done() runs before the order is re-fetched, so a failed refresh does not stop the
            // caller's completion.
            done()
            _state.update { it.copy(order = api.order(orderId)) }
            loadOrders()
            loadTables()
        }
    }

    private companion object
}
