/*
 * Fetches one page of order history and merges it into state, appending items when more is set and
 * replacing them otherwise, then clears loading.
 */
package co.velrario.pos

import co.velrario.pos.data.ApiException
import co.velrario.pos.data.OrderSearchResultDto
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

private suspend fun PosViewModel.searchOrdersRequest(query: String?, h: OrderHistory, more: Boolean) {
    // A query waits 350 ms first, so cancelling during the wait sends no request.
    if (query != null) delay(350)
    try {
        val page: OrderSearchResultDto = api.searchOrders(historyParams(h))
        _state.update {
            it.copy(
                history = it.history.copy(
                    items = if (more) it.history.items + page.items else page.items,
                    total = page.total,
                    stats = page.stats,
                    loading = false,
                ),
            )
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancellation is not shown as an error.
        throw e
    } catch (e: Exception) {
        // A 401 ends the session instead and leaves loading as it was.
        if (e is ApiException && e.status == 401) {
            sessionExpired(); return
        }
        // Also clear the "loading" flag
        _state.update { it.copy(error = e.userMessage(), history = it.history.copy(loading = false)) }
    }
}
