package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.ApiException
import co.velrario.pos.data.OpenCashSessionInput
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel(
    private val api: ApiClient,
    private val printer: ReceiptPrinter,
) : ViewModel() {

    fun printReceipt(orderId: String) {
        val done = _state.value.done?.takeIf { it.orderId == orderId }
        val isReprint = done?.print == PrintStatus.PRINTED ||
            done?.print == PrintStatus.ON_TERMINAL
        // Only a cash payment carries a tender; a missing change prints as "0".
        val cashTender = done?.cashGiven?.let { CashTender(it, done.change ?: "0", done.tip) }
        updateDone(orderId) { it.copy(print = PrintStatus.PRINTING, printError = null) }
        viewModelScope.launch {
            try {
                printer.print(receiptPaper(api, orderId, cashTender, isReprint))
                updateDone(orderId) { it.copy(print = PrintStatus.PRINTED) }
            } catch (e: CancellationException) {
                // Rethrow cancellation so a cleared scope is not shown as a failed print.
                throw e
            } catch (e: Exception) {
                updateDone(orderId) { it.copy(print = PrintStatus.FAILED, printError = userMessage(e)) }
            }
        }
    }

    /**
     * The till's branch: the signed-in user's branch (`me.branchId`), else the
     * branch picked on the counter.
     */
    private fun tillBranchId(): String? =
        _state.value.me?.branchId ?: _state.value.counterBranchId

    /** Open a cash session for the till with [openingFloat]. */
    fun openShift(openingFloat: String) {
        // A blank float is a zero opening float; anything else must parse (no
        // silent ignore of a typo).
        val minor = toMinor(openingFloat.ifBlank { "0" })
        if (minor == null) {
            _state.update { it.copy(error = tr("Số tiền đầu ca không hợp lệ")) }
            return
        }
        launchBusy {
            api.openCashSession(OpenCashSessionInput(fromMinor(minor), newKey(), tillBranchId()))
            refreshShift() // picks up the new session
        }
    }

    /**
     * Returns the Job so a caller can join or cancel the refresh.
     */
    fun refreshShiftNow(): Job = viewModelScope.launch { refreshShift() }

    /** Mutate the open charge sheet, if any. */
    private fun updateCharge(f: (ChargeState) -> ChargeState) =
        _state.update { s -> s.copy(charge = s.charge?.let(f)) }

    /** Set the charge-sheet error line. */
    private fun setChargeError(msg: String) = updateCharge { it.copy(error = msg) }

    /** Mutate the post-payment result for [orderId]. */
    private fun updateDone(orderId: String, f: (DoneState) -> DoneState) =
        _state.update { s -> s.copy(done = s.done?.takeIf { it.orderId == orderId }?.let(f) ?: s.done) }

    /** Run a mutating action with the shared busy/error handling. */
    private fun launchBusy(retry: (() -> Unit)? = null, block: suspend () -> Unit) {
        viewModelScope.launch {
            // Clear the old error so a stale message does not outlive a new attempt.
            _state.update { it.copy(busy = true, error = null) }
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // With a retry the shared error handler may recover; a 401 on the POS
                // screen ends the session; anything else is shown as a message.
                val recovered = when {
                    // With a retry, handleActionError alone decides recovery, so the 401 check
                    // below never runs.
                    retry != null -> handleActionError(e, retry)
                    e is ApiException && e.status == 401 && _state.value.screen == Screen.Pos -> {
                        sessionExpired(); true
                    }
                    else -> false
                }
                if (!recovered) _state.update { it.copy(error = userMessage(e)) }
            } finally {
                // Runs even on cancellation, so busy never stays stuck on.
                _state.update { it.copy(busy = false) }
            }
        }
    }

    private companion object
}
