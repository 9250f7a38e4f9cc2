package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.ApiException
import co.velrario.pos.data.OrderDiscountInput
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel : ViewModel() {
    private companion object

    private var actionPin: String? = null
    private var pinReason: String? = null
    private var pinRetry: (() -> Unit)? = null
    private var usedActionPin: Boolean = false

    private val api = ApiClient()

    private val _state = MutableStateFlow(PosState())
    val state: StateFlow<PosState> = _state.asStateFlow()

    /** Returns true when the error was handled here (PIN prompt, wrong PIN or expired session). */
    private fun handleActionError(e: Exception, retry: () -> Unit): Boolean {
        if (e !is ApiException) return false
        if (e.code == "MANAGER_PIN_REQUIRED") {
            pinRetry = retry
            _state.update { it.copy(showManagerPin = true, pinReason = pinReason) }
            return true
        }
        // Checked before the session-expiry branch so that a 401 caused by a rejected action PIN
        // reports a wrong PIN instead of logging out. The flag is cleared so the next error is
        // judged normally.
        if ((e.status == 401 || e.status == 403) && usedActionPin) {
            usedActionPin = false
            _state.update { it.copy(error = tr("PIN quản lý không đúng")) }
            return true
        }
        // Also placed before the session check. A 401 while the discount carries a manager PIN is
        // read as that PIN being wrong.
        if (e.status == 401 && _state.value.discount?.managerPin != null) {
            // The manager PIN sent with the discount was rejected: drop it so it can be entered again.
            _state.update {
                it.copy(
                    error = tr("PIN quản lý không đúng"),
                    discount = it.discount?.copy(managerPin = null),
                )
            }
            return true
        }
        if (e.status == 401 && _state.value.screen == Screen.Pos) {
            sessionExpired()
            return true
        }
        return false
    }

    fun submitManagerPin(pin: String) {
        // With a pending reason, the PIN is kept for the action and the discount is left without
        // it. Otherwise the PIN rides on the discount.
        if (pinReason != null) actionPin = pin
        pinReason = null
        _state.update {
            it.copy(
                showManagerPin = false,
                discount = if (actionPin != null) it.discount else it.discount?.copy(managerPin = pin),
            )
        }
        loadRun()?.let { run ->
            saveRun(run.copy(discount = run.discount?.copy(managerPin = pin)))
        }
        // The retry runs only after the PIN has been stored, so the repeated call picks it up.
        pinRetry?.invoke()
        pinRetry = null
    }

    fun cancelManagerPin() {
        pinRetry = null
        pinReason = null
        _state.update { it.copy(showManagerPin = false) }
    }

    /** Loads the discounts usable at the counter; a failed load leaves the list empty. */
    fun loadDiscounts(): Job = viewModelScope.launch {
        val list = runCatching { api.discounts() }.getOrDefault(emptyList())
        _state.update { s ->
            s.copy(discounts = list.filter { it.isActive && it.applyToCounter })
        }
    }

    fun applyDiscount(input: OrderDiscountInput, label: String) {
        val target = _state.value.target
        if (target != null) {
            // The discount is stored before the call so a retry after a PIN prompt re-reads it
            // with the manager PIN attached.
            _state.update { it.copy(discount = input) }
            launchBusy({ applyDiscount(_state.value.discount ?: input, label) }) {
                val dto = api.applyOrderDiscount(target.id, _state.value.discount ?: input)
                // Once applied, the discount lives on the order, so the local copy is cleared.
                _state.update { it.copy(tab = Tab.NewOrder, target = dto, discount = null) }
            }
            return
        }
        // With no order yet, the discount stays local and takes effect through the next quote.
        _state.update { it.copy(tab = Tab.NewOrder, discount = input, discountLabel = label) }
        requote(_state.value.cart)
    }

    fun removeDiscount() {
        val s = _state.value
        val target = s.target
        if (target?.discount != null) {
            launchBusy {
                val dto = api.removeOrderDiscount(target.id)
                _state.update { it.copy(target = dto, discount = null, discountLabel = null) }
            }
            return
        }
        // An automatic discount from the quote can only be switched off, not cleared.
        val autoApplied = s.discount == null && s.quote?.discount?.kind == "AUTO"
        _state.update {
            if (autoApplied) {
                it.copy(skipAutoDiscount = true)
            } else {
                it.copy(discount = null, discountLabel = null)
            }
        }
        requote(_state.value.cart)
    }
}
