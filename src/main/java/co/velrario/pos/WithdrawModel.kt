/*
 * Holds the cash-withdrawal screen's state in one StateFlow and turns user actions into API calls
 * launched on the given scope. load fetches machines, the user's own withdrawals and pending ones,
 * each only when the can predicate grants a matching permission. submit, approve and reject call
 * load again before invoking their done callback. A deposit session lives in state.deposit:
 * startDeposit sets it, pollDeposit and stopDeposit refresh it by its id, and clearDeposit drops
 * it. Most failures become a message through withdrawError, while cancellation is rethrown.
 */
package co.velrario.pos

import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.ApproveCashWithdrawalBody
import co.velrario.pos.data.CreateCashWithdrawalBody
import co.velrario.pos.data.RejectCashWithdrawalBody
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** View-model cho chế độ Rút tiền: toàn bộ state + lệnh gọi API. */
class WithdrawModel(
    private val api: ApiClient,
    private val scope: CoroutineScope,
    private val can: (String) -> Boolean,
) {
    /**
     * Only this class writes the flow; state exposes it read-only.
     */
    private val _state = MutableStateFlow(WithdrawState())
    val state: StateFlow<WithdrawState> = _state.asStateFlow()

    /** Hook do bên ngoài gán; mặc định trả về false. */
    var nudged: () -> Boolean = { false }

    /**
     * Permissions are asked of can on every read, so a change in its answers takes effect on the
     * next load.
     */
    val canAsk: Boolean get() = can("cash.withdraw.ask") || can("cash.withdraw.request")
    val canApprove: Boolean get() = can("cash.withdraw.approve")
    val canDeposit: Boolean get() = can("cash.shift") || can("cash.withdraw.request")

    suspend fun load() {
        try {
            // Both the request and the deposit paths need machines; a skipped fetch yields an
            // empty list, not an error.
            val machines = if (canAsk || canDeposit) api.cashMachines() else emptyList()
            val mine = if (canAsk) api.myWithdrawals() else emptyList()
            val pending = if (canApprove) api.pendingWithdrawals() else emptyList()
            _state.update {
                // An existing deposit is kept; only when none exists is the first machine with an
                // activeDeposit adopted, so a running session is picked up after a reload.
                it.copy(
                    machines = machines,
                    mine = mine,
                    pending = pending,
                    loaded = true,
                    error = null,
                    deposit = it.deposit
                        ?: machines.firstNotNullOfOrNull { m -> m.activeDeposit },
                )
            }
        } catch (e: CancellationException) {
            // Rethrown so cancelling the coroutine is not shown as an error.
            throw e
        } catch (e: Exception) {
            // loaded becomes true even on failure, and the previous lists stay in place.
            _state.update { it.copy(loaded = true, error = withdrawError(e)) }
        }
    }

    fun refresh() {
        scope.launch { load() }
    }

    fun startDeposit(deviceId: String) {
        // Clears the old message before the request starts, not after it returns.
        _state.update { it.copy(depositError = null) }
        scope.launch {
            try {
                val deposit = api.startDeposit(deviceId)
                _state.update { s -> s.copy(deposit = deposit) }
            }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { _state.update { it.copy(depositError = withdrawError(e)) } }
        }
    }

    suspend fun pollDeposit() {
        // With no session there is nothing to poll. Errors are ignored, so the last known deposit
        // stays until a later poll succeeds.
        val id = _state.value.deposit?.id ?: return
        try {
            val deposit = api.deposit(id)
            _state.update { it.copy(deposit = deposit) }
        }
        catch (e: CancellationException) { throw e } catch (_: Exception) {}
    }

    fun stopDeposit() {
        // Only the server's returned deposit replaces the state; the session is not cleared here.
        val id = _state.value.deposit?.id ?: return
        scope.launch {
            try {
                val deposit = api.stopDeposit(id)
                _state.update { it.copy(deposit = deposit) }
            }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { _state.update { it.copy(depositError = withdrawError(e)) } }
        }
    }

    fun clearDeposit() = _state.update { it.copy(deposit = null, depositError = null) }

    /**
     * Yields an id only for exactly one machine; zero or several give null.
     */
    fun defaultMachine(): String? = _state.value.machines.singleOrNull()?.deviceId

    fun submit(form: WithdrawForm, done: (error: String?) -> Unit) {
        val amount = form.amountCzk
        val device = form.deviceId
        // Validation runs before launching, so done gets this message synchronously on the
        // caller's thread.
        if (!form.valid || amount == null || device == null) {
            done(tr("Nhập số tiền và chọn máy")); return
        }
        scope.launch {
            try {
                api.createWithdrawal(
                    CreateCashWithdrawalBody(
                        deviceId = device,
                        amount = amount,
                        reason = form.reason,
                        note = form.note.trim().ifEmpty { null },
                    ),
                )
                // load catches its own errors, so done(null) follows even if the reload fails, and
                // the state already holds the new list when it succeeds.
                load(); done(null)
            } catch (e: CancellationException) { throw e }
            catch (e: Exception) { done(withdrawError(e)) }
        }
    }

    /** Duyệt: trả (error, mã lệnh). */
    fun approve(id: String, pin: String, payNow: Boolean, done: (error: String?, withdrawNo: String?) -> Unit) {
        scope.launch {
            try {
                val res = api.approveWithdrawal(id, ApproveCashWithdrawalBody(pin, payNow))
                load()
                // The response's code is handed back as withdrawNo.
                done(null, res.code)
            } catch (e: CancellationException) { throw e }
            catch (e: Exception) { done(withdrawError(e), null) }
        }
    }

    fun reject(id: String, note: String?, done: (error: String?) -> Unit) {
        scope.launch {
            try {
                // A blank or whitespace note is sent as null.
                api.rejectWithdrawal(id, RejectCashWithdrawalBody(note?.trim()?.ifEmpty { null }))
                load()
                done(null)
            } catch (e: CancellationException) { throw e }
            catch (e: Exception) { done(withdrawError(e)) }
        }
    }
}
