package co.velrario.pos

import androidx.lifecycle.ViewModel
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.CreateOrderInput
import co.velrario.pos.data.PayMethod
import co.velrario.pos.data.PaymentShareInput
import co.velrario.pos.data.RefundLineInput
import co.velrario.pos.data.SplitOrderInput
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class PosViewModel : ViewModel() {
    private val api = ApiClient()
    private val _state = MutableStateFlow(PosState())
    private val state: StateFlow<PosState> = _state
    private var quoteJob: Job? = null

    /** Stable key for the in-progress order — regenerated whenever a new order will be created. */
    private var orderKey: String = newKey()


    /** Confirm the charge: resume a saved card run, split out the picked items, or settle what is due. */
    fun confirmCharge() {
        val s = _state.value
        val c = s.charge ?: return
        val method = c.method ?: return
        // The busy flag keeps a second tap from starting another charge while one is still in
        // flight.
        if (c.busy) return

        // A saved card run that has neither failed nor been cancelled goes back to the terminal.
        val saved = loadRun()
        if (method == PayMethod.CREDIT_CARD && saved != null) {
            val status = c.teya?.payment?.status
            // A null status (no payment recorded yet) also resumes the saved run; only a failed or
            // cancelled run starts over.
            if (status != "FAILED" && status != "CANCELLED") {
                runTerminal(saved); return
            }
        }

        if (c.byItems) {
            val order = s.target ?: return
            // Zero-quantity picks are dropped, so an item set to 0 counts as not picked.
            val picks = c.itemPicks.filterValues { it > 0 }
            if (picks.isEmpty()) { setChargeError(tr("Chọn món người này trả")); return }
            // Split off the picked items unless they cover the whole order.
            if (order.items.any { (picks[it.id] ?: 0) < it.quantity }) {
                launchBusy {
                    val res = api.splitOrder(order.id, SplitOrderInput(picks.map { RefundLineInput(it.key, it.value) }, splitKey = c.splitKey))
                    // The split key is cleared after success so a later split does not reuse it.
                    _state.update { it.copy(
                        target = res.newOrder,
                        charge = it.charge?.copy(success = tr("Phần còn lại vẫn ở đơn {0}", res.source.publicId), byItems = false, itemPicks = emptyMap(), splitKey = ""),
                    ) }
                    loadTables()
                    // Settle the same way confirmCharge → settle would, using the updated state.
                    confirmCharge()
                }
                return
            }
            // Every item is picked: charge the whole order instead.
            updateCharge { it.copy(byItems = false, itemPicks = emptyMap()) }
            // Re-entry cannot loop here because byItems is now false.
            confirmCharge()
            return
        }

        // Splitting without an order yet: create it first, then charge against it.
        if ((c.split > 1 || c.customAmount.isNotBlank()) && s.target == null) {
            if (deliveryReady()) {
                launchBusy {
                    val created = api.createOrder(newOrder(null))
                    val detail = api.order(created.id)
                    quoteJob?.cancel()
                    // The cart now lives in the created order, so the key is renewed for the next
                    // cart, and the cart is cleared. The target is set, so the re-entry below
                    // skips this branch.
                    orderKey = newKey()
                    _state.update { it.copy(
                        cart = emptyList(), discount = null, target = detail, quote = null,
                        customer = null, deliveryAddress = null, noAutoDiscount = false, orderNote = "",
                    ) }
                    confirmCharge()
                }
            }
            return
        }

        val dueMinor = s.dueMinor(method) ?: return
        val dueLabel = fromMinor(dueMinor)

        if (method == PayMethod.CASH) {
            if (s.shift == null) {
                setChargeError(tr("Chưa mở ca — mở ca ở mục Ca trước khi nhận tiền mặt")); return
            }
            // A blank amount means nothing was typed and the charge goes ahead. Text that does not
            // parse is an error.
            val given = c.cashGiven.ifBlank { null }?.let { toMinor(it) }
            if (c.cashGiven.isNotBlank() && given == null) { setChargeError(tr("Số tiền khách đưa không hợp lệ")); return }
            if (given != null && given < dueMinor) {
                setChargeError(tr("Khách đưa chưa đủ {0}", formatMoney(dueLabel, s.currency))); return
            }
            // For example, with 100000 due and 120000 given, keeping the change records a tip of
            // 20000 and no change. Otherwise the change is 20000.
            val wantChange = c.keepChange && s.tipsEnabled && given != null && given > dueMinor
            val pay = PaymentShareInput(
                amount = dueLabel, method = method,
                amountTendered = given?.let { fromMinor(it) },
                keepAsTip = wantChange.takeIf { it },
            )
            val change = if (wantChange) null else given?.minus(dueMinor)?.let { fromMinor(it) }
            val tendered = given?.let { fromMinor(it) }
            val tip = given?.takeIf { wantChange }?.minus(dueMinor)?.let { fromMinor(it) }
            settle(currentSettle(listOf(pay)), method, change, tendered, tip)
            return
        }

        // Non-cash: a tip only counts when it is positive and asked for this method.
        val saveT = tipMinor(c, dueMinor)
        val tip = saveT.takeIf { it > 0 && tipAsked(s, method) }?.let { fromMinor(it) }
        // The run is saved before the terminal opens, so it can be resumed later.
        if (method == PayMethod.CREDIT_CARD && s.teyaOn) {
            // Order details go into the run only when no order exists yet, because an existing
            // order already carries them.
            val run = PendingTerminalRun(
                key = newKey(), amount = dueLabel, orderType = s.orderType.name, items = items(s.cart),
                orderKey = orderKey, targetOrderId = s.target?.id, tableId = s.tableFor?.id, discount = s.discount.takeIf { s.target == null },
                orderNote = s.orderNote.trim().ifEmpty { null }.takeIf { s.target == null },
                customerId = s.customer?.id.takeIf { s.target == null },
                fulfilment = fulfilment(s, false).takeIf { s.target == null }, deliveryFee = typedDeliveryFee(s).takeIf { s.target == null },
                noAutoDiscount = (s.noAutoDiscount && s.target == null).takeIf { it },
                amount_tip = tip,
            )
            // The run is saved before the terminal opens, so an interrupted payment can be resumed
            // by the check at the top.
            saveRun(run); runTerminal(run); return
        }
        if (method == PayMethod.CREDIT_CARD && s.brirovioOn) {
            val run = PendingTerminalRun(
                key = newKey(), amount = dueLabel, orderType = s.orderType.name, items = items(s.cart),
                orderKey = orderKey, targetOrderId = s.target?.id, tableId = s.tableFor?.id, discount = s.discount.takeIf { s.target == null },
                orderNote = s.orderNote.trim().ifEmpty { null }.takeIf { s.target == null },
                customerId = s.customer?.id.takeIf { s.target == null },
                fulfilment = fulfilment(s, false).takeIf { s.target == null }, deliveryFee = typedDeliveryFee(s).takeIf { s.target == null },
                noAutoDiscount = (s.noAutoDiscount && s.target == null).takeIf { it },
                amount_tip = tip, inPerson = true,
            )
            saveRun(run); runBrirovio(run); return
        }
        val pay = PaymentShareInput(amount = dueLabel, method = method, amountTip = tip)
        settle(currentSettle(listOf(pay)), method, null, tip = tip)
    }

    /** The order-create payload for the current cart. */
    private fun newOrder(payments: List<PaymentShareInput>?): CreateOrderInput {
        val s = _state.value
        val tableId = s.tableFor?.id
        // Choosing a table always makes the order dine-in, whatever order type is selected.
        val type = if (s.tableFor != null) "DINE_IN" else s.orderType.name
        // Retrying the same cart sends the same key, so the server can spot a repeated create.
        return CreateOrderInput(
            orderType = type, items = items(s.cart), tableId = tableId,
            orderDiscount = s.discount, idempotencyKey = orderKey,
            notes = s.orderNote.trim().ifEmpty { null },
            customerId = s.customer?.id,
            fulfilment = fulfilment(s, payments == null),
            deliveryFee = typedDeliveryFee(s),
            noAutoDiscount = if (s.noAutoDiscount) true else null,
            payments = payments,
        )
    }

    /** Charge target: settle the open order, or create one with the payments. */
    private fun currentSettle(payments: List<PaymentShareInput>): Settle {
        val target = _state.value.target
        // With no open order, the payments go with the order create in one request.
        return if (target != null) Settle.Pay(target.id, payments) else Settle.Create(newOrder(payments))
    }

}
