package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.PayMethod
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Point-of-sale view model: one state flow, many small actions. */
class PosViewModel : ViewModel() {
    private var chargeJob: Job? = null
    private val _state = MutableStateFlow(PosState())
    val state: StateFlow<PosState> = _state.asStateFlow()

    fun openCharge() {
        val s = _state.value
        // Read-only accounts get a notice instead of a charge, before any target or cart check.
        if (!s.canWrite) {
            _state.update { it.copy(notice = tr("Tài khoản này chỉ được xem, không tạo đơn")) }
            return
        }
        val target = s.target
        if (target != null) {
            // An existing target order is charged directly, skipping the cart, quote and delivery
            // checks below.
            launchBusy { beginCharge(target, label = "") }
            // The shift is refreshed in a separate coroutine only when not yet loaded, so the
            // charge does not wait on it.
            if (!s.shiftLoaded) viewModelScope.launch { refreshShift() }
            return
        }
        // Returns silently, with no notice, when the cart is empty, unpriced or delivery is not
        // ready.
        if (s.cart.isEmpty() || s.quote == null || !deliveryReady()) return
        _state.update { it.copy(charge = ChargeState()) }
        if (!s.shiftLoaded) viewModelScope.launch { refreshShift() }
    }

    fun closeCharge() {
        val charge = _state.value.charge
        val teya = charge?.teya
        val payment = teya?.payment
        // A payment still in flight, or one that has succeeded, keeps the charge open.
        if (payment == null || payment.final) {
            if (payment?.status != "SUCCESSFUL") {
                chargeJob?.cancel()
                // Only a charge that reached the card terminal has a saved run to clear.
                if (teya != null) saveRun(null)
                // Read before the update below drops the charge and its resumed amount.
                val hadSplit = _state.value.charge?.resumedAmount != null
                _state.update { it.copy(charge = null) }
                if (hadSplit) afterOrder()
            }
        }
    }

    fun pickMethod(method: PayMethod) =
        _state.update { s ->
            s.copy(charge = s.charge?.copy(
                method = method,
                // Only cash keeps the amount already typed.
                cashGiven = if (method == PayMethod.CASH) s.charge.cashGiven else "",
                error = null,
            ))
        }

    fun setKeepChange(on: Boolean) =
        _state.update { s -> s.copy(charge = s.charge?.copy(keepChange = on)) }

    /** Switches the item split on or off, clearing picks and amounts and making sure a split key exists. */
    fun setByItems(on: Boolean) =
        _state.update { s ->
            s.copy(charge = s.charge?.copy(
                cashGiven = "", split = 1, customAmount = "",
                byItems = on,
                itemPicks = emptyMap(),
                splitKey = s.charge.splitKey.ifEmpty { newKey() },
            ))
        }

    /** Pick quantity for one line, clamped to the line's quantity on the target order. */
    fun setItemPick(itemId: String, qty: Int) =
        _state.update { s ->
            val max = s.target?.items?.find { it.id == itemId }?.quantity ?: 0
            // With a line quantity of 3, a pick of 5 becomes 3 and -1 becomes 0; an unknown item
            // clamps to 0.
            s.copy(charge = s.charge?.let { ch ->
                ch.copy(
                    cashGiven = "",
                    itemPicks = ch.itemPicks + (itemId to qty.coerceIn(0, max)),
                )
            })
        }

    fun setTip(pick: String?) =
        _state.update { s -> s.copy(charge = s.charge?.copy(tip = pick)) }

    /** Custom tip: digits and separators only, at most 7 characters. */
    fun setTipCustom(text: String) =
        _state.update { s ->
            s.copy(
                charge = s.charge?.copy(
                    tipCustom = text.filter { it.isDigit() || it == ',' || it == '.' }
                        .take(7),
                )
            )
        }

    /** Even split count: at least 2 on the even tab, at most 20, and never below the shares already paid plus one. */
    fun setSplit(n: Int) =
        _state.update { s ->
            s.copy(charge = s.charge?.let { ch ->
                val floor = if (ch.tab == SplitTab.EVEN) 2 else 1
                // With 3 shares paid, a request for 2 on the even tab gives 4; the paid-shares
                // floor also wins over the cap of 20.
                ch.copy(cashGiven = "", split = n.coerceIn(floor, 20).coerceAtLeast(ch.paidShares + 1), customAmount = "")
            })
        }

    fun setSplitTab(tab: SplitTab) {
        val charge = _state.value.charge ?: return
        // No switching once a share is paid, while busy, or to the tab already shown.
        if (charge.paidShares > 0 || charge.busy || tab == charge.tab) return
        when (tab) {
            // A split count above 2 is kept when moving to the even tab.
            SplitTab.EVEN -> updateCharge {
                it.copy(
                    cashGiven = "", split = maxOf(2, it.split), evenCustom = false, customAmount = "",
                    byItems = false, itemPicks = emptyMap(),
                )
            }
            // Delegates so the item tab also gets a split key.
            SplitTab.ITEM -> setByItems(true)
            SplitTab.FULL -> updateCharge {
                it.copy(
                    cashGiven = "", split = 1, evenCustom = false, customAmount = "",
                    byItems = false, itemPicks = emptyMap(),
                )
            }
        }
    }

    /**
     * The amount due changes, so typed cash and custom amounts are cleared.
     */
    fun setEvenCustom(on: Boolean) =
        updateCharge {
            it.copy(cashGiven = "", evenCustom = on, customAmount = "")
        }

    /** Custom amount: digits and separators only, at most 9 characters. */
    fun setCustomAmount(text: String) =
        _state.update { s ->
            s.copy(
                charge = s.charge?.copy(
                    cashGiven = "",
                    customAmount = text.filter { it.isDigit() || it == ',' || it == '.' }
                        .take(9),
                )
            )
        }

    /** Cash handed over: digits and separators only, at most 9 characters. */
    fun setCashGiven(text: String) =
        _state.update { s ->
            s.copy(
                charge = s.charge?.copy(
                    cashGiven = text.filter { it.isDigit() || it == ',' || it == '.' }
                        .take(9),
                )
            )
        }
}
