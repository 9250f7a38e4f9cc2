package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.NotificationDto
import co.velrario.pos.data.RejectOrderInput
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel : ViewModel() {
    private val api = ApiClient()
    private val _state = MutableStateFlow(PosState())
    val state: StateFlow<PosState> = _state.asStateFlow()

    fun openNotification(n: NotificationDto) {
        // Marking as read runs in the background; a failure is ignored.
        viewModelScope.launch { runCatching { api.markNotificationRead(n.id) } }
        // The notification leaves the local list at once, before the read call finishes and even
        // if it fails.
        _state.update { copy(notifications = notifications.filterNot { it.id == n.id }) }
        when {
            // A notification with both a table and an order opens the Tables tab, so its order
            // detail is never shown.
            n.tableId != null -> { selectTab(Tab.Tables); loadTables() }
            n.orderId != null -> { selectTab(Tab.Orders); showDetail(n.orderId) }
        }
    }

    fun readAllNotifications() {
        viewModelScope.launch { runCatching { api.markAllNotificationsRead() } }
        // The list is cleared at once, even if the server call fails.
        _state.update { copy(notifications = emptyList()) }
    }

    fun acceptOrder(orderId: String) = launchBusy {
        api.acceptOrder(orderId)
        _state.update { copy(selectedOrder = api.order(orderId)) }
        loadOrders()
    }

    fun rejectOrder(orderId: String, code: String, note: String) = launchBusy {
        // A blank or whitespace-only note is sent as null, not as an empty string.
        val c = api.rejectOrder(orderId, RejectOrderInput(code, note.trim().ifEmpty { null }))
        val o = api.order(orderId)
        // A paid order gets a refund draft to continue with.
        _state.update { copy(selectedOrder = o, refundDraft = if (c.paid) RefundDraft(orderId, newKey()) else null) }
        loadOrders()
    }

    private companion object
}
