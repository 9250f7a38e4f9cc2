package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel : ViewModel() {
    internal val api = ApiClient.api
    private val printer = ReceiptPrinter(App.get().appContext)

    /**
     * The auto-wait setting is restored from its saved value at startup.
     */
    internal val _state = MutableStateFlow(
        PosState(autoWaitAfterSend = autoWaitAfterSendSaved())
    )
    val state: StateFlow<PosState> = _state

    // In-flight history search, cancelled when a newer search starts
    private var historyJob: Job? = null

    // In-flight quote request; cancelled once an order is done
    private var quoteJob: Job? = null

    // Key of the current order; replaced after each finished order
    internal var orderKey = newKey()

    // Re-checks whether the receipt printer is reachable; a failed check counts as not available
    fun recheckPrinter() = viewModelScope.launch {
        _state.update { it.copy(printerOk = runCatching { printer.available() }.getOrDefault(false)) }
    }

    // Prints a test slip; a failure is shown as an error
    fun testPrint() = viewModelScope.launch {
        runCatching {
            val user = _state.value.me
            printer.print(testSlipLines(user?.name))
        }.onFailure { e -> _state.update { it.copy(error = tr("In lỗi: {0}", (e as? Exception)?.userMessage())) } }
    }

    /**
     * Resets every order field after a finished order, including order type back to dine-in.
     */
    private fun afterOrder() {
        saveRun(null) // the terminal run is no longer pending
        orderKey = newKey() // next order gets its own key
        quoteJob?.cancel() // a late quote response can't touch the cleared cart
        _state.update {
            it.copy(
                items = emptyList(), selectedTable = null, customer = null, customerQuery = null,
                quote = null, quoteError = null, quoteLoading = false, note = "", couponCode = null,
                orderType = OrderType.DINE_IN, tableDialogOpen = false, delivery = DeliveryForm()
            )
        }
    }

    internal fun historyParams(h: OrderHistory): Map<String, String> {
        // "from" depends on the selected range; unknown ranges send no lower bound
        val from = when (h.range) {
            "TODAY" -> pragueTodayAt("00:00")
            "WEEK" -> pragueTodayAt("00:00", -6)
            "SHIFT" -> _state.value.shift?.openedAt ?: pragueTodayAt("00:00")
            else -> null
        }
        return buildMap {
            put("page", h.page.toString())
            // Page size is fixed; "page" counts in steps of 30.
            put("pageSize", "30")
            from?.let { put("from", it) }
            put("status", h.status)
            // A blank or whitespace-only query sends no "q" at all.
            h.query.trim().takeIf { it.isNotEmpty() }?.let { put("q", it) }
        }
    }

    // Silent refresh: at page 1, stable filter, not already loading — fills items,
    // total and range stats; quiet on failure
    fun refreshHistory() {
        val h = _state.value.history
        // Skipped while a search is in flight; that search will fill the history itself.
        if (h.loading) return
        viewModelScope.launch {
            val res = runCatching { api.searchOrders(historyParams(h.copy(page = 1))) }
                .getOrNull() ?: return@launch
            _state.update {
                val cur = it.history
                // Results are dropped if a search started or range, status or query changed while
                // this request ran, so a stale refresh can't overwrite newer results.
                if (cur.loading || cur.range != h.range || cur.status != h.status || cur.query != h.query) it
                else it.copy(
                    history = cur.copy(
                        items = mergeFirstPage(res.items, cur.items, cur.page),
                        total = res.total,
                        stats = res.stats
                    )
                )
            }
        }
    }

    fun searchOrders(range: String? = null, status: String? = null, query: String? = null, more: Boolean = false) {
        val cur = _state.value.history
        // Null arguments keep the current filter; "more" requests the next page, anything else
        // restarts at page 1.
        val h = cur.copy(
            range = range ?: cur.range,
            status = status ?: cur.status,
            query = query ?: cur.query,
            page = if (more) cur.page + 1 else 1,
            // while set, refreshHistory skips and drops its late results
            loading = true,
        )
        _state.update { it.copy(history = h) }
        // Cancelled before relaunch so only the newest job can write back.
        historyJob?.cancel() // latest filter wins; older responses are dropped
        historyJob = viewModelScope.launch {
            runCatching { api.searchOrders(historyParams(h)) }
                .onSuccess { res ->
                    _state.update {
                        // A successful search clears any earlier error.
                        it.copy(
                            error = null,
                            history = it.history.copy(
                                items = mergeFirstPage(res.items, h.items, h.page),
                                total = res.total,
                                stats = res.stats,
                                loading = false
                            )
                        )
                    }
                }
                .onFailure { e ->
                    if (e is CancellationException) return@onFailure // superseded by a newer request
                    // Keeps the new filters and the items shown before the search, and clears
                    // loading so refreshes resume. A non-Exception throwable gives no message.
                    _state.update { it.copy(error = tr("Lịch sử lỗi: {0}", (e as? Exception)?.userMessage()), history = h.copy(loading = false)) }
                }
        }
    }

    private companion object

}
