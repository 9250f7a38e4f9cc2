package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.AddressInput
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.CreateCustomerInput
import co.velrario.pos.data.EmailOrderPdfInput
import co.velrario.pos.data.FulfilmentInput
import co.velrario.pos.data.OrderQuoteInput
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel : ViewModel() {
    internal val api = ApiClient()
    internal val _state = MutableStateFlow(PosState())

    private var quoteJob: Job? = null

    fun createCustomer(name: String, phone: String, email: String, done: (String?) -> Unit) {
        viewModelScope.launch {
            try {
                // A blank phone or email is sent as null, not as an empty string.
                val c = api.createCustomer(CreateCustomerInput(name.trim(), phone.trim().ifEmpty { null }, email.trim().ifEmpty { null }))
                setCustomer(c)
                done(null)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                done(userMessage(e))
            }
        }
    }

    fun setDelivery(form: DeliveryForm) {
        val old = _state.value.delivery
        // Only the fee and address fields change the price, so edits to the name, phone or
        // instructions do not requote.
        val shouldQuote = old.fee != form.fee || old.line1 != form.line1 || old.city != form.city || old.zip != form.zip
        _state.update { it.copy(delivery = form) }
        if (shouldQuote) requote(_state.value.cart)
        // Typing a street for an open order that is neither a delivery nor
        // already paid towards turns it into a delivery.
        _state.value.target?.let { target ->
            val promoted = target.takeIf { it.type != "DELIVERY" && !it.hasTender && form.line1.isNotBlank() }
            if (promoted != null) setTargetType(OrderType.DELIVERY)
        }
    }

    // Waiter-entered delivery fee: only sent for a delivery that isn't on a
    // table; negative amounts are clamped to zero.
    private fun typedDeliveryFee(s: PosState): String? {
        if (s.orderType != OrderType.DELIVERY || s.tableFor != null || s.delivery.fee.isBlank()) {
            return null
        }
        val n = toMinor(s.delivery.fee) ?: return null
        return fromMinor(n.coerceAtLeast(0))
    }

    private fun fulfilment(s: PosState, post: Boolean): FulfilmentInput? {
        if (s.orderType != OrderType.DELIVERY) return null
        // A table order or an existing target order carries no fulfilment details.
        if (s.tableFor != null || s.target != null) return null
        val d = s.delivery
        val laterHour = d.later.takeIf { it.isNotBlank() }
        // The later time is taken as today, or tomorrow when laterTomorrow is set. With no time
        // given, the order is ASAP.
        val d2 = laterHour?.let { pragueTodayAt(it, if (d.laterTomorrow) 1 else 0) }
        val schedule = if (d2 != null) "LATER" else "ASAP"
        return FulfilmentInput(
            schedule = schedule,
            scheduledAt = d2,
            customerName = d.name.trim().ifEmpty { null },
            customerPhone = d.phone.trim().ifEmpty { null },
            instructions = d.instructions.trim().ifEmpty { null },
            address = AddressInput(d.line1.trim(), d.city.trim().ifEmpty { null }, d.zip.trim().ifEmpty { null }),
            payLater = if (post) d.payLater else null,
        )
    }

    private fun deliveryReady(): Boolean {
        val s = _state.value
        if (s.orderType != OrderType.DELIVERY || s.tableFor != null || s.target != null) {
        // The address is only required for a new delivery that is not on a table.
        return true }
        if (s.delivery.line1.isBlank()) {
        _state.update { it.copy(message = tr("Nh\u1eadp \u0111\u1ecba ch\u1ec9 giao tr\u01b0\u1edbc")) }
        return false }
        return true
    }

    fun emailReceipt(orderId: String, to: String, done: (String?, String?) -> Unit) {
        viewModelScope.launch {
            try {
                val res = api.emailOrderPdf(orderId, EmailOrderPdfInput(to))
                done(null, res.to)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                done(userMessage(e), null)
            }
        }
    }

    private fun setCart(cart: List<CartLine>) {
        _state.update {
            val added = SaleLayout.addedLineKey(it.cart, cart)
            // Select the line the change added; otherwise keep the current
            // selection.
            it.copy(cart = cart, selectedLine = added ?: it.selectedLine)
        }
        requote(cart)
    }

    private fun requote(cart: List<CartLine>) {
        // The old quote is cleared at once so a stale total is never shown; canQuote stays true
        // only while a request is pending for a non-empty cart.
        _state.update { it.copy(quote = null, canQuote = cart.isNotEmpty()) }
        quoteJob?.cancel()
        if (cart.isEmpty()) return
        val s = _state.value
        // A table always quotes as dine-in, whatever order type is selected.
        val type = if (s.tableFor != null) "DINE_IN" else s.orderType.name
        quoteJob = viewModelScope.launch {
            // Debounce: each call cancels the previous job first, so a burst of edits within 250
            // ms sends one quote request, for the last cart.
            delay(250)
            try {
                // State is read again after the delay so the latest discount, customer and
                // delivery are used; the cart and order type stay as captured when the job was
                // started.
                val s = _state.value
                // The discount is quoted without its code.
                val discount = s.discount?.copy(code = null)
                val q = api.quote(OrderQuoteInput(
                    type = type,
                    items = items(cart),
                    discount = discount,
                    loyaltyCustomerId = s.customer?.id,
                    deliveryFee = typedDeliveryFee(s),
                    fulfillment = fulfilment(s, post = false)?.takeIf { s.delivery.line1.isNotBlank() },
                    excludeDiscounts = s.noAutoDiscount.takeIf { it },
                ))
                _state.update { it.copy(quote = q, canQuote = false) }
            } catch (e: CancellationException) {
                // Rethrown so that a quote cancelled by a newer edit ends quietly instead of
                // showing an error message.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(message = userMessage(e), canQuote = false) }
            }
        }
    }

}
