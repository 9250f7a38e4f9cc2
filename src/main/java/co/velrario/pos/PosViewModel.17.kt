package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.ApiException
import co.velrario.pos.data.PayMethod
import co.velrario.pos.data.PaymentShareInput
import co.velrario.pos.data.TeyaPaymentDto
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel(
    private val api: ApiClient,
) : ViewModel() {
    private val _state = MutableStateFlow(PosState())
    val state: StateFlow<PosState> = _state.asStateFlow()

    // The open order, identified by its orderKey.
    private var orderKey: String? = null

    // The running card charge; a new charge cancels the previous one.
    private var chargeJob: Job? = null

    private companion object

    private fun runBrirovio(run: PendingTerminalRun) {
        chargeJob?.cancel()
        chargeJob = viewModelScope.launch {
            // Mark the charge busy and clear the previous error.
            updateCharge { it.copy(busy = true, error = null) }
            // Latest state of the run, persisted whenever the token changes.
            var current = run
            // A run already marked paid with a token skips the charge and goes straight to
            // settling, so a retry after a failed settle never takes the card twice.
            val paid = if (run.brirovioToken != null && run.brirovioPaid) BrirovioOutcome.Paid(run.brirovioToken)
            else try {
                brirovioPay(
                    amountMinor = toMinor(run.amount) ?: 0L,
                    tipMinor = run.tip?.let { toMinor(it) } ?: 0L,
                    currency = _state.value.currency,
                    orderKey = run.orderKey, existingToken = run.brirovioToken,
                    { api.brirovioCredentials() },
                    { newToken ->
                        current = current.copy(brirovioToken = newToken)
                        // Each new token is saved as soon as it arrives, so a run reloaded by
                        // loadRun can resume the same charge with existingToken.
                        saveRun(current)
                    },
                )
            } catch (e: CancellationException) {
                // This catch must stay above the generic Exception catch, since
                // CancellationException is an Exception and would otherwise become NotReady.
                throw e // never swallow cancellation
            } catch (e: Exception) {
                // A 401 means the session is gone.
                if (e is ApiException && e.status == 401) { sessionExpired(); return@launch }
                // Card not taken; report why.
                BrirovioOutcome.NotReady(userMessage(e))
            }
            when (paid) {
                is BrirovioOutcome.Paid -> {
                    // The paid flag is persisted before settling; if settling fails, the saved run
                    // makes the next retry take the skip path above.
                    current = current.copy(brirovioToken = paid.token, brirovioPaid = true)
                    saveRun(current)
                    // Money is taken — persist the token, then settle.
                    val s = settleFor(current, PaymentShareInput(run.amount, PayMethod.CREDIT_CARD, brirovioToken = paid.token, tip = run.tip))
                    settleNow(s, PayMethod.CREDIT_CARD, null, tip = run.tip)
                }
                is BrirovioOutcome.NotPaid -> {
                    // Card not taken — nothing to settle. Drop the pending run
                    // and show the reason.
                    saveRun(null)
                    updateCharge { it.copy(busy = false, error = paid.message) }
                }
                is BrirovioOutcome.NotReady -> {
                    // Card not taken — drop the pending run, release the busy
                    // state and show the reason.
                    saveRun(null)
                    updateCharge { it.copy(busy = false, error = paid.message) }
                }
            }
        }
    }

    // Retries recording a card payment that is still pending; Brirovio runs go
    // through runBrirovio, all others through runTerminal.
    fun retrySaveApproved() {
        val run = loadRun() ?: return
        if (run.brirovio) runBrirovio(run) else runTerminal(run)
    }

    // Restores the charge pane for a pending card run and resumes it.
    private fun resumeTerminalRun() {
        val run = loadRun() ?: return
        // Restored from the saved run so the order matches the charge being resumed.
        orderKey = run.orderKey
        _state.update {
            it.copy(
                charge = ChargeState(
                    target = run.amount, method = PayMethod.CREDIT_CARD,
                    teya = if (run.brirovio) null else TeyaRun(null),
                ),
            )
        }
        if (run.brirovio) runBrirovio(run) else runTerminal(run)
    }

    // Asks the server to cancel a Teya payment that is still in progress.
    fun cancelTerminal() {
        val p = _state.value.charge?.teya?.payment ?: return
        if (p.`final`) return  // already resolved
        // Mark the run as voiding before the cancel request goes out.
        updateCharge { it.copy(teya = it.teya?.copy(voiding = true)) }
        viewModelScope.launch {
            runCatching { api.cancelTeyaPayment(p.id) }.onFailure { e ->
                // Show why the cancel failed.
                updateCharge { it.copy(error = (e as? Exception)?.let { ex -> userMessage(ex) }) }
            }
        }
    }

    // Releases a Teya payment stuck in CANCELLING.
    fun releaseTerminal() {
        val p = _state.value.charge?.teya?.payment ?: return
        // Release only applies while the payment is still CANCELLING.
        if (p.status != "CANCELLING") return
        viewModelScope.launch {
            runCatching { api.releaseTeyaPayment(p.id) }.onFailure { e ->
                // Show why the release failed.
                updateCharge { it.copy(error = (e as? Exception)?.let { ex -> userMessage(ex) }) }
            }
        }
    }

    /**
     * CANCELLED is checked first, so it wins over any statusReason; TERMINAL_UNREACHABLE gets its
     * own message before the generic reason text.
     */
    private fun teyaFailure(p: TeyaPaymentDto): String = when {
        p.status == "CANCELLED" -> tr("Đã huỷ trên máy thẻ")
        p.statusReason == "TERMINAL_UNREACHABLE" ->
            tr("Không kết nối được máy thẻ — kiểm tra máy thẻ đã bật và có mạng")
        p.statusReason != null -> tr("Máy thẻ từ chối: {0}", p.statusReason)
        else        -> tr("Thanh toán thẻ không thành công")
    }
}
