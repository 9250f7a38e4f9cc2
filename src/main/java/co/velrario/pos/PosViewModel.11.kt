package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.AddressSearch
import co.velrario.pos.data.AddressSuggestion
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.ComboComponentChoiceInput
import co.velrario.pos.data.CustomerDto
import co.velrario.pos.data.OrderItemInput
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel(
    private val api: ApiClient,
    private val addressSearch: AddressSearch,
) : ViewModel() {

    private companion object

    private var customerJob: Job? = null
    private var noticeJob: Job? = null
    private val _state = MutableStateFlow(PosState())

    /** Shows a transient notice that clears itself after three seconds. */
    fun showNotice(text: String) {
        // The old timer is cancelled so it cannot clear a newer notice early.
        noticeJob?.cancel()
        _state.update { it.copy(notice = text) }
        noticeJob = viewModelScope.launch {
            delay(3000L)
            _state.update { it.copy(notice = null) }
        }
    }

    /** A live order decides by its own type; otherwise a picked table or the dine-in order type. */
    private val PosState.dineIn: Boolean
        get() {
            val target = target
            if (target != null) return target.type == "DINE_IN"
            return tableFor != null || orderType == OrderType.DINE_IN
        }

    private fun items(cart: List<CartLine>, dineIn: Boolean = _state.value.dineIn): List<OrderItemInput> =
        cart.map { line ->
            if (line.combo != null) {
                OrderItemInput(
                    comboId = line.combo.id,
                    quantity = line.quantity,
                    comboChoices = line.comboPicks
                        .map { (componentId, picks) -> ComboComponentChoiceInput(componentId, picks.map { it.id }) }
                        .ifEmpty { null },
                    note = line.note.trim().ifEmpty { null },
                    takeaway = if (dineIn && line.takeaway) true else null,
                )
            } else {
                // Chosen option names and the line note form one note, joined by a middle dot.
                val note = listOf(
                    line.options.joinToString(", ") { it.sourceName ?: it.name },
                    line.note.trim(),
                ).filter { it.isNotEmpty() }.joinToString(" \u00b7 ")
                OrderItemInput(
                    productId = line.product.id,
                    quantity = line.quantity,
                    modifierOptionIds = line.options.map { it.id }.ifEmpty { null },
                    note = note.ifEmpty { null },
                    takeaway = if (dineIn && line.takeaway) true else null,
                )
            }
        }

    /**
     * Replaces the line with the given key. A quantity of zero or less removes it; if the edited
     * line now matches another line's key, the two are merged.
     */
    fun editLine(key: String, note: String, takeaway: Boolean, quantity: Int) {
        val cart = _state.value.cart
        val line = cart.firstOrNull { it.key == key } ?: return
        val rest = cart.filter { it.key != key }
        if (quantity <= 0) {
            setCart(rest)
            return
        }
        // The note is trimmed and capped at 200 characters before the match check.
        val edited = line.copy(quantity = quantity, note = note.trim().take(200), takeaway = takeaway)
        // The edited line's key may now match another line. If so, its quantity is added to that
        // line and the edited line is dropped, so keys stay unique.
        val index = rest.indexOfFirst { it.key == edited.key }
        val next = if (index >= 0) {
            rest.toMutableList().also { it[index] = it[index].copy(quantity = it[index].quantity + quantity) }
        } else {
            // With no match, the line is replaced in place, so cart order is kept.
            cart.map { if (it.key == key) edited else it }
        }
        setCart(next)
    }

    fun setOrderNote(text: String) {
        // A parked order gets the note through updateHeld instead of local state.
        if (_state.value.target?.status == "PARKED") {
            updateHeld(note = text.take(500))
            return
        }
        _state.update { it.copy(orderNote = text.take(500)) }
    }

    /** Address suggestions near the branch; any failure yields an empty list. */
    suspend fun addressSuggestions(q: String): List<AddressSuggestion> =
        runCatching { addressSearch.suggest(q, _state.value.branchAddress) }.getOrDefault(emptyList())

    /** Debounced customer search; a newer query cancels the previous one. */
    fun searchCustomers(q: String) {
        customerJob?.cancel()
        customerJob = viewModelScope.launch {
            // Only a query left unchanged for 300 ms reaches the API.
            delay(300L)
            try {
                val list = api.customers(q)
                _state.update { it.copy(customers = list) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(error = userMessage(e)) }
            }
        }
    }

    /** Sets the customer and fills blank delivery fields from the customer's details. */
    fun setCustomer(c: CustomerDto?) {
        if (_state.value.target?.status == "PARKED") {
            // On a parked order, a null customer changes nothing.
            c?.let { updateHeld(id = it.id) }
            return
        }
        _state.update { s ->
            var delivery = s.delivery
            if (c != null) {
                delivery = delivery.copy(
                    name = delivery.name.ifBlank { c.name },
                    phone = delivery.phone.ifBlank { c.phone ?: "" },
                    line1 = delivery.line1.ifBlank { c.address ?: "" },
                )
            }
            s.copy(customer = c, delivery = delivery)
        }
        // Reads the state after the update, so the quote sees the new customer.
        requote(_state.value.cart)
    }
}
