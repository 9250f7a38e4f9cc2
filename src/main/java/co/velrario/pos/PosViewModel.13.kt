package co.velrario.pos

import android.content.Context
import androidx.lifecycle.ViewModel
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.AppendOrderItemsInput
import co.velrario.pos.data.FulfilmentInput
import co.velrario.pos.data.OrderDetailDto
import co.velrario.pos.data.UpdateOrderItemNoteInput
import co.velrario.pos.data.UpdateOrderItemsInput
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Tạo đơn mới / gộp vào đơn đang chọn, **Giữ lại** (đơn PARKED),
 * sửa đơn giữ (khách, ghi chú, xoá dòng) và đổi loại đơn.
 */
class PosViewModel(ctx: Context) : ViewModel() {
    private val app = ctx.applicationContext
    private val api = ApiClient.get(app)
    private val _state = MutableStateFlow(PosState())

    /** Khoá đơn gửi kèm khi thêm món vào đơn. */
    private var orderKey: String? = null

    /** Có đơn mục tiêu → gộp giỏ vào đơn đó (đơn giữ thì gửi bếp); không có → tạo đơn mới. */
    fun createOrder() {
        val s = _state.value
        if (s.busy) return
        if (!s.canWrite) {
            _state.update { it.copy(snackbar = tr("Tài khoản này chỉ được xem, không tạo đơn")) }
            return
        }
        val target = s.target
        if (target != null) {
            // A parked target with an empty cart still goes ahead: nothing is added and the order
            // is only sent to the kitchen.
            if (s.cart.isNotEmpty() || target.status == "PARKED") {
                launchBusy {
                    addToTarget(target, s.cart)
                    // This runs after addToTarget, so a parked order's item list is overwritten
                    // before the kitchen is sent it.
                    if (target.status == "PARKED") api.sendToKitchen(target.id)
                    afterOrder()
                    showDone(
                        DoneState(
                            target.id, target.publicId, false, target.total,
                            appended = s.cart.isNotEmpty(), kitchenOnly = s.cart.isEmpty()
                        )
                    )
                }
            }
        } else if (s.cart.isNotEmpty() && deliveryReady()) {
            // A retry calls createOrder again, so it reads the state fresh and repeats the busy,
            // write and delivery checks. The target branch has no retry.
            launchBusy(retry = { createOrder() }) {
                val order = api.createOrder(newOrder(null))
                afterOrder()
                showDone(DoneState(order.id, order.publicId, false, order.total))
            }
        }
    }

    /** Đơn giữ: ghi đè danh sách món; đơn đã gửi bếp: thêm dòng mới. */
    private suspend fun addToTarget(target: OrderDetailDto, cart: List<CartLine>) {
        if (cart.isEmpty()) return
        if (target.status == "PARKED") {
            api.updateItems(target.id, UpdateOrderItemsInput(items(cart), orderKey))
        } else {
            api.appendItems(target.id, AppendOrderItemsInput(items(cart), orderKey))
        }
    }

    /** Đồng bộ `detail`/`target` sau khi sửa (xoá món/ghi chú/đổi loại…). */
    private fun refreshTarget(fresh: OrderDetailDto) = _state.update {
        it.copy(
            target = if (it.target?.id == fresh.id) fresh else it.target,
            detail = if (it.detail?.id == fresh.id) fresh else it.detail,
        )
    }

    /** Lưu ghi chú cho một dòng đơn rồi đồng bộ `target`/`detail` theo đơn trả về. */
    fun updateItemNote(orderId: String, itemId: String, note: String) =
        launchBusy {
            refreshTarget(api.updateItemNote(orderId, itemId, UpdateOrderItemNoteInput(note = note.trim())))
        }

    /** Xoá một dòng khỏi đơn giữ đang chọn. */
    fun removeHeldLine(itemId: String) {
        // Only PARKED orders can lose lines. Any other target, or none, does nothing.
        val target = _state.value.target?.takeIf { it.status == "PARKED" } ?: return
        launchBusy {
            refreshTarget(api.updateItems(target.id, UpdateOrderItemsInput(removeItemIds = listOf(itemId))))
            // Reloads the orders after the removal so the list shows the changed order.
            loadOrders()
        }
    }

    /** Đổi khách / ghi chú của đơn giữ đang chọn. */
    fun updateHeld(customerId: String? = null, note: String? = null) {
        val target = _state.value.target?.takeIf { it.status == "PARKED" } ?: return
        launchBusy {
            refreshTarget(api.updateItems(target.id, UpdateOrderItemsInput(customerId = customerId, note = note)))
        }
    }

    /** Đổi loại đơn mục tiêu; giao hàng phải có địa chỉ trước. */
    fun setTargetType(type: OrderType, tableId: String? = null) {
        val s = _state.value
        val target = s.target ?: return
        val input: FulfilmentInput? = if (type == OrderType.DELIVERY) {
            if (s.delivery.line1.isBlank()) {
                _state.update { it.copy(snackbar = tr("Nhập địa chỉ giao trước")) }
                return
            }
            // The fulfilment is built from a copy of the state forced to DELIVERY with no target,
            // and the live state is not changed.
            s.copy(orderType = OrderType.DELIVERY, target = null).fulfilment(false)
        } else {
            null
        }
        launchBusy {
            refreshTarget(
                api.updateItems(
                    target.id,
                    UpdateOrderItemsInput(orderType = type, tableId = tableId, fulfilment = input)
                )
            )
        }
    }

    /** Tạo đơn giữ (PARKED) từ giỏ hiện tại. */
    fun parkOrder() {
        val s = _state.value
        // Parking always creates a new order, so a non-empty cart and no selected target are
        // required.
        if (s.busy || s.cart.isEmpty() || s.target != null) return
        if (!s.canWrite) {
            _state.update { it.copy(snackbar = tr("Tài khoản này chỉ được xem, không tạo đơn")) }
            return
        }
        launchBusy(retry = { parkOrder() }) {
            val order = api.createOrder(newOrder(null).copy(parked = true))
            afterOrder()
            showDone(DoneState(order.id, order.publicId, false, order.total, parked = true))
        }
    }
}
