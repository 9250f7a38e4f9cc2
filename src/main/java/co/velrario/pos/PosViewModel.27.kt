package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.ApiException
import co.velrario.pos.data.TableDto
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel(
    val api: ApiClient,
) : ViewModel() {

    private val _state = MutableStateFlow(PosState())
    val state: StateFlow<PosState> = _state
    private var orderKey: String? = null
    private var quoteJob: Job? = null

    fun loadOrders() {
        _state.update { it.copy(loading = true) }
        viewModelScope.launch {
            try {
                val orders = api.orders()
                _state.update { it.copy(loading = false, orders = orders) }
                // Refresh the history results as well, once they hold anything
                // and no search is already running.
                val history = _state.value.history
                // This runs after the orders are stored, so the refreshed search sees the new
                // list.
                if (history.items.isNotEmpty() && !history.loading) searchOrders()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancelled load is never shown as an error.
                throw e
            } catch (e: Exception) {
                // The session is gone: end it rather than report a loading error.
                if (e is ApiException && e.status == 401) {
                    // The loading flag stays unchanged here because the session is ended.
                    sessionExpired()
                    return@launch
                }
                _state.update { it.copy(loading = false, error = e.userMessage()) }
            }
        }
    }

    fun loadTables() {
        _state.update { it.copy(loadingTables = true) }
        viewModelScope.launch {
            try {
                val tables = api.tables()
                _state.update { it.copy(loadingTables = false, tables = tables) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (e is ApiException && e.status == 401) {
                    sessionExpired()
                    return@launch
                }
                _state.update { it.copy(loadingTables = false, error = e.userMessage()) }
            }
        }
    }

    fun openOrder(orderId: String, charge: Boolean = false) {
        launchBusy {
            val detail = api.order(orderId)
            // Any quote still running for the previous order is cancelled, and a fresh key is set
            // only after the fetch succeeds.
            quoteJob?.cancel()
            orderKey = newKey()
            // Outside a charge, a settled order is swapped for the unsettled
            // order currently on its table, if there is one.
            val active = if (!charge && detail.hasTender && detail.dueMinor == 0L) {
                // If the table list fails to load, or the table holds no other unsettled order,
                // the fetched order is used as it is.
                detail.tableId?.let { tableId ->
                    api.runCatching { tables() }.getOrNull()
                        ?.firstOrNull { it.id == tableId }
                        ?.order
                        ?.takeUnless {
                            it.id == detail.id ||
                                it.paymentStatus == "PAID" ||
                                it.paymentStatus == "NOTHING_DUE"
                        }
                }
            } else {
                null
            }?.let { api.order(it.id) } ?: detail
            // Still settled: start a new order on its table instead.
            if (!charge && active.hasTender && active.dueMinor == 0L) {
                _state.update {
                    it.copy(
                        tab = Tab.NewOrder,
                        backTab = it.tab.takeUnless { tab -> tab == Tab.NewOrder },
                        selectedOrderId = null,
                        activeOrder = null,
                        selectedTable = active.tableId?.let { tableId ->
                            TableDto(
                                id = tableId,
                                name = active.tableName.orEmpty(),
                                status = "OCCUPIED",
                            )
                        },
                        cart = emptyList(),
                        orderType = OrderType.DINE_IN,
                        quote = null,
                    )
                }
                return@launchBusy
            }
            _state.update {
                it.copy(
                    tab = Tab.NewOrder,
                    backTab = it.backTab
                        ?: it.tab.takeUnless { tab -> tab == Tab.NewOrder },
                    selectedOrderId = null,
                    activeOrder = active,
                    selectedTable = null,
                    cart = emptyList(),
                    quote = null,
                )
            }
            // The charge opens only once the state holds this order.
            if (charge) openCharge()
        }
    }

    // A table with an unsettled order opens that order; otherwise a new
    // dine-in order starts on the table.
    fun openTable(table: TableDto) {
        table.order?.takeIf { active ->
            active.paymentStatus != "PAID" && active.paymentStatus != "NOTHING_DUE"
        }?.let {
            // openOrder performs its own reset of the quote, key and cart.
            openOrder(it.id)
            return
        }
        quoteJob?.cancel()
        orderKey = newKey()
        _state.update {
            it.copy(
                tab = Tab.NewOrder,
                backTab = it.tab.takeUnless { tab -> tab == Tab.NewOrder },
                activeOrder = null,
                selectedTable = table,
                cart = emptyList(),
                orderType = OrderType.DINE_IN,
                quote = null,
            )
        }
    }

    fun startTableMove(from: TableDto, mode: TableMove) {
        _state.update {
            it.copy(
                tableMoveStart = TableMoveStart(from, mode),
                error = null,
                info = null,
            )
        }
    }

    private companion object
}
