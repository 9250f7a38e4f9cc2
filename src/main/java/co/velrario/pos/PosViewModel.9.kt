package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.MenuComboDto
import co.velrario.pos.data.MenuModifierOptionDto
import co.velrario.pos.data.MenuProductDto
import co.velrario.pos.data.TableDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel : ViewModel() {
    val store = KeyValueStore()

    private val _state = MutableStateFlow(PosState())
    /**
     * WithdrawModel is built only on first access through withdraw.
     */
    private val withdrawDelegate = lazy { WithdrawModel() }

    // Pending countdown that disarms the exit prompt; a new back press
    // cancels it before arming a fresh one.
    private var exitJob: Job? = null

    fun selectSubCategory(id: String?) {
        _state.update { it.copy(activeSubCategory = id) }
    }


    fun setSearch(text: String?) {
        _state.update { it.copy(search = text) }
    }

    /** Switch UI language: persisted, and the menu is reloaded so it comes
     *  in the new language. */
    fun setLanguage(lang: Lang) {
        // Skipping an unchanged language avoids a pointless store write and menu reload.
        if (lang == I18n.lang) return
        I18n.lang = lang
        store.put("lang", lang.code)
        // Nothing to reload before the menu has loaded once.
        if (_state.value.menu != null) reloadMenu()
    }

    fun selectTab(tab: Tab) {
        _state.update { it.copy(tab = tab, tabSelection = null, backTab = null) }
    }

    /** Android back / swipe-back: clears the search, cancels a table move,
     *  returns to Đơn mới, keeps an unsent cart, leaves an opened order, and
     *  otherwise asks for a second back to exit. */
    fun back() {
        // Checks run in priority order and each returns, so one back press undoes only the
        // innermost state.
        val s = _state.value
        if (s.search != null) { setSearch(null); return }
        // Backing out of a table move cancels the move rather than touching
        // the cart.
        if (s.tableMove != null) { cancelTableMove(); return }
        if (s.tab != Tab.NewOrder) {
            selectTab(Tab.NewOrder)
            return
        }
        if (s.cart.isNotEmpty()) {
            showNotice(tr("Còn món chưa gửi. Bấm Xoá hết nếu muốn bỏ."))
            return
        }
        if (s.target != null || s.tableFor != null) {
            leaveOrder()
            // backTab comes from the snapshot taken on entry, not from state after leaveOrder.
            _state.update { it.copy(tab = s.backTab ?: Tab.NewOrder, backTab = null) }
            return
        }
        showNotice(tr("Vuốt lại lần nữa để thoát"))
        _state.update { it.copy(exitArmed = true) }
        // Cancel a previous countdown before arming a new one, so an older
        // one cannot disarm the exit early.
        exitJob?.cancel()
        exitJob = viewModelScope.launch {
            delay(2_000)
            _state.update { it.copy(exitArmed = false) }
        }
    }

    /** Applies the picked table to the cart as a dine-in sale and requotes it. */
    fun pickTableForCart(table: TableDto?) {
        // Picking a table always makes the sale dine-in; the requote uses the cart read after this
        // update.
        _state.update { it.copy(tableFor = table, orderType = OrderType.DINE_IN) }
        requote(_state.value.cart)
    }

    fun refreshTab() {
        // Re-pulls what the current tab shows.
        when (_state.value.tab) {
            Tab.NewOrder -> { reloadMenu(); refreshShiftNow(); loadSalePrefsShop() }
            Tab.Tables -> { loadTables(); refreshShiftNow() }
            Tab.Orders, Tab.Parked -> loadOrders()
            Tab.Shift -> refreshShiftNow()
            Tab.Discounts -> loadDiscounts()
            Tab.Clock -> loadTeam()
            Tab.Withdraw -> withdraw.refresh()
            Tab.Printers -> recheckPrinter()
            Tab.Terminal -> loadTeyaStatus()
            Tab.Account -> reloadMe()
        }
    }

    val withdraw: WithdrawModel get() = withdrawDelegate.value

    // ---- Order type ----

    fun setOrderType(type: OrderType) {
        _state.update { it.copy(orderType = type) }
        requote(_state.value.cart)
    }

    // ---- Cart / modifiers ----

    fun tapProduct(product: MenuProductDto) {
        if (product.soldOut) return
        // Combos are found by matching the product id against the menu's combos, so a combo tile
        // arrives here as a product sharing the combo's id.
        val combo = _state.value.menu?.combos?.firstOrNull { it.id == product.id }
        // An order that already has a payment takes no new items.
        val confirmed = _state.value.target?.takeIf { it.hasTender }
        if (combo != null && confirmed == null) {
            // Combos with choices to make open the picker; the rest go
            // straight into the cart.
            if (combo.items.any { it.modifierGroups.isNotEmpty() }) {
                _state.update { it.copy(comboPicker = combo) }
            } else {
                addLine(CartLine(product = combo.asProduct(), quantity = 1, combo = combo))
            }
            return
        }
        if (confirmed != null) {
            _state.update {
                it.copy(notice = tr(
                    "Đơn {0} đã trả một phần — thu nốt phần còn lại rồi mới gọi thêm món",
                    confirmed.publicId,
                ))
            }
            return
        }
        if (product.modifierGroups.isNotEmpty()) {
            _state.update { it.copy(modifierPicker = product) }
        } else {
            addLine(CartLine(product = product, quantity = 1))
        }
    }

    fun closePicker() {
        _state.update {
            it.copy(modifierPicker = null, comboPicker = null)
        }
    }

    /** Adds the combo with its non-empty picks as one cart line. */
    fun addCombo(combo: MenuComboDto, picks: Map<String, List<MenuModifierOptionDto>>) {
        _state.update { it.copy(comboPicker = null) }
        // Groups with no picks are dropped, so the line's selections and its flattened modifiers
        // hold only the groups actually chosen.
        val selections = picks.filterValues { it.isNotEmpty() }
        addLine(CartLine(
            product = combo.asProduct(),
            quantity = 1,
            modifiers = selections.values.flatten(),
            combo = combo,
            comboSelections = selections,
        ))
    }

    /** Adds the product with the picked options to the cart. */
    fun addPicked(product: MenuProductDto, options: List<MenuModifierOptionDto>) {
        _state.update { it.copy(modifierPicker = null) }
        addLine(CartLine(product = product, quantity = 1, modifiers = options))
    }

    private fun addLine(line: CartLine) {
        // Lines with an equal key merge: a repeat tap adds one to the existing line instead of
        // appending a duplicate.
        val existing = _state.value.cart.indexOfFirst { it.key == line.key }
        val next = if (existing < 0) {
            _state.value.cart + line
        } else {
            _state.value.cart.toMutableList().apply {
                // Adds exactly one regardless of the incoming line's quantity; every caller passes
                // quantity 1.
                this[existing] = this[existing].copy(quantity = this[existing].quantity + 1)
            }
        }
        setCart(next)
    }

    fun changeQuantity(key: String, delta: Int) {
        val next = _state.value.cart.mapNotNull { line ->
            if (line.key != key) return@mapNotNull line
            val quantity = line.quantity + delta
            // Dropping to zero or below removes the line, e.g. quantity 1 with delta -1. An
            // unknown key leaves the cart unchanged, but it is still passed to setCart.
            if (quantity <= 0) null else line.copy(quantity = quantity)
        }
        setCart(next)
    }

    fun clearCart() = setCart(emptyList())
    fun selectLine(key: String) = _state.update { it.copy(selectedLine = key) }

}
