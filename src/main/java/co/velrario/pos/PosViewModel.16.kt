package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.ApiException
import co.velrario.pos.data.CreateOrderInput
import co.velrario.pos.data.CreateTeyaPaymentInput
import co.velrario.pos.data.PayMethod
import co.velrario.pos.data.PaymentShareInput
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PosViewModel : ViewModel() {
    private val _state = MutableStateFlow(PosState())
    val state: StateFlow<PosState> = _state.asStateFlow()
    private var chargeJob: Job? = null
    private val api = ApiClient(BuildConfig.BASE_URL, tokens)
    private var lastTeyaPaymentId: String? = null

    /**
     * Creates a card-terminal payment for [run], polls it until it is final, then settles it or
     * reports the failure.
     */
    private fun runTerminal(run: PendingTerminalRun) {
        // Only one charge runs at a time: starting a new run cancels the previous poll before it
        // can settle.
        chargeJob?.cancel()
        chargeJob = viewModelScope.launch {
            // Keep an existing terminal run so the panel stays up while a new payment is created.
            updateCharge { it.copy(teya = it.teya ?: TeyaRun(null), running = true, error = null) }
            val p0 = try {
                api.createTeyaPayment(
                    CreateTeyaPaymentInput(
                        amount = run.amount,
                        idempotencyKey = run.idempotencyKey,
                        terminalName = "Acme Till",
                        tip = run.tip,
                    ),
                )
            } catch (e: CancellationException) {
                // Rethrow cancellation so that cancelling chargeJob stops this run instead of
                // surfacing it as an error message.
                throw e
            } catch (e: Exception) {
                // A 401 goes to sessionExpired and leaves without setting an error.
                if (e is ApiException && e.status == 401) {
                    sessionExpired()
                    return@launch
                }
                updateCharge { it.copy(running = false, error = userMessage(e)) }
                return@launch
            }
            var p = p0
            updateCharge { it.copy(teya = TeyaRun(p)) }
            // Bring the terminal's payment app up while the payment is still open.
            if (!p.final) {
                openCardTerminalApp()
            }
            while (!p.final) {
                delay(1500)
                try {
                    val fresh = api.teyaPayment(p.id)
                    updateCharge { state ->
                        state.copy(teya = state.teya?.copy(payment = fresh, message = null) ?: TeyaRun(fresh))
                    }
                    p = fresh
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    if (e is ApiException && e.status == 401) {
                        sessionExpired()
                        return@launch
                    }
                    updateCharge { state ->
                        state.copy(teya = state.teya?.copy(message = tr("Mất kết nối — đang kiểm tra lại máy thẻ…")))
                    }
                    // A failed poll waits 2 s on top of the 1.5 s loop delay, so retries come
                    // about 3.5 s apart. p is unchanged, so polling goes on until the payment is
                    // final.
                    delay(2000)
                }
            }
            if (p.status == "SUCCESSFUL") {
                // Only a SUCCESSFUL payment records its id and is settled; any other final status
                // ends in teyaFailure.
                lastTeyaPaymentId = p.id
                val share = PaymentShareInput(
                    amount = run.amount,
                    method = PayMethod.CREDIT_CARD,
                    teyaPaymentId = p.id,
                )
                settleNow(settleFor(run, share), PayMethod.CREDIT_CARD, null)
            } else {
                saveRun(null)
                updateCharge { it.copy(running = false, error = teyaFailure(p)) }
            }
        }
    }

    /** Pays an existing order when the run has one, else creates the order with this payment. */
    private fun settleFor(run: PendingTerminalRun, share: PaymentShareInput): Settle {
        val orderId = run.orderId
        if (orderId != null) {
            return Settle.Pay(orderId, listOf(share))
        }
        return Settle.Create(
            CreateOrderInput(
                orderType = if (run.tableId != null) "DINE_IN" else run.orderType,
                items = run.items,
                payments = listOf(share),
                tableId = run.tableId,
                discount = run.discount,
                orderKey = run.orderKey,
                note = run.note,
                customerId = run.customerId,
                fulfilment = run.fulfilment,
                deliveryFee = run.deliveryFee,
                noAutoDiscount = run.noAutoDiscount,
            ),
        )
    }
}
