package co.velrario.pos

import androidx.lifecycle.ViewModel
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.CancelOrderInput
import co.velrario.pos.data.OrderDetailDto
import co.velrario.pos.data.TableDto
import co.velrario.pos.data.VoidOrderItemInput
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class PosViewModel(private val api: ApiClient) : ViewModel() {
    private val _state = MutableStateFlow(PosState())
    val state: StateFlow<PosState> = _state

    private var usedActionPin = false

    private var actionPin: String? = null

    private var pinReason: String? = null

    private var quoteJob: Job? = null

    private var orderKey: String = newKey()

    fun cancelTableMove() {
        _state.update { it.copy(tableMove = null) }
    }

    fun moveTableTo(to: TableDto) {
        val tableMove = _state.value.tableMove ?: return
        // Invalid destinations are rejected before any network call.
        if (!canMoveTo(to, tableMove.mode, tableMove.from)) return
        launchBusy {
            api.moveTable(tableMove.from.id, to.id, tableMove.mode)
            cancelTableMove()
            loadTables()
        }
    }

    // Drops the order being edited and starts over with a fresh idempotency key.
    fun leaveOrder() {
        quoteJob?.cancel()
        orderKey = newKey()
        _state.update {
            it.copy(
                lines = emptyList(),
                quote = null,
                target = null,
                customer = null,
                voucher = null,
                discount = null,
                takeaway = false,
                orderNote = "",
                payment = null,
                delivery = DeliveryForm(),
            )
        }
    }

    fun showDetail(orderId: String) {
        launchBusy {
            val o = api.order(orderId)
            _state.update { it.copy(detail = o) }
        }
    }

    fun closeDetail() {
        // The refund draft is closed together with the detail it was started from.
        _state.update { it.copy(detail = null, refund = null) }
    }

    fun cancelOrder(orderId: String, reason: String) {
        pinReason = tr("Huỷ đơn đã vào bếp cần quản lý duyệt. Quản lý nhập PIN của mình.")
        launchBusy(retry = { cancelOrder(orderId, reason) }) {
            // The PIN is taken and cleared before the call, so an entered PIN is sent at most
            // once; usedActionPin records whether this attempt carried one.
            val pin = actionPin
            actionPin = null
            usedActionPin = pin != null
            api.cancelOrder(orderId, CancelOrderInput(reason = reason.trim(), pin = pin))
            // Reached only if the cancel call returned without throwing; a failed attempt keeps
            // pinReason set.
            usedActionPin = false
            pinReason = null
            _state.update { it.copy(detail = null) }
            loadOrders()
            loadTables()
        }
    }

    /// Abandon a parked order: it cancels with no action PIN, then the
    /// draft is dropped via leaveOrder().
    fun discardHeld() {
        val t = _state.value.target ?: return
        if (t.status != "PARKED") return
        launchBusy {
            api.cancelOrder(t.id, CancelOrderInput(reasonCode = "CUSTOMER_CHANGED_MIND"))
            // Runs only after the cancel call returns, so a failed cancel keeps the draft.
            leaveOrder()
            loadOrders()
        }
    }

    fun voidItem(orderId: String, itemId: String, quantity: Int?, reason: String) {
        launchBusy {
            val updated = api.voidItem(orderId, itemId, VoidOrderItemInput(reason = reason.trim(), quantity = quantity))
            // Both spellings of the canceled status are treated alike.
            if (updated.status == "CANCELED" || updated.status == "CANCELLED") {
                // If the canceled order is the one being edited, its draft is dropped too.
                if (_state.value.target?.id == orderId) leaveOrder()
                _state.update { it.copy(detail = null) }
                loadOrders()
                loadTables()
            } else {
                // Only a detail or target showing this order gets the updated copy.
                _state.update { s ->
                    s.copy(
                        detail = s.detail?.takeIf { it.id == orderId }?.let { updated },
                        target = s.target?.takeIf { it.id == orderId }?.let { updated },
                    )
                }
                loadOrders()
            }
        }
    }

    fun startRefund(order: OrderDetailDto) {
        _state.update {
            // Each refund draft gets its own key, so restarting a refund issues a new one.
            it.copy(refund = RefundDraft(orderId = order.id, key = newKey()))
        }
    }

    fun closeRefund() {
        _state.update { it.copy(refund = null) }
    }

}
