package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.ApiException
import co.velrario.pos.data.ReservationDto
import co.velrario.pos.data.SeatReservationInput
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel : ViewModel() {

    private val _state = MutableStateFlow(PosState())
    val state: StateFlow<PosState> = _state.asStateFlow()
    private val api = ApiClient()

    /** Advances the kitchen status at most three times until it reaches [target],
     *  then reloads the order detail, the orders and the tables. */
    fun kitchenAdvance(orderId: String, target: String) = launchBusy {
        var status = _state.value.detail?.takeIf { it.id == orderId }?.status
        // Detail for another order leaves status null, so the first call always advances; reaching
        // target is not guaranteed.
        repeat(3) {
            if (status != target) status = api.advanceKitchen(orderId).status
        }
        _state.update { it.copy(detail = api.order(orderId)) }
        loadOrders(); loadTables()
    }

    fun seatArrival(r: ReservationDto, tableId: String? = null) = launchBusy {
        val seated = api.seatReservation(r.id, SeatReservationInput(tableId))
        _state.update { it.copy(arrivals = it.arrivals.filterNot { a -> a.id == r.id }) }
        loadTables(); openOrder(seated.order.id)
    }

    fun setParty(tableId: String, partySize: Int) = launchBusy {
        // Out-of-range sizes are clamped, e.g. 0 becomes 1 and 250 becomes 100.
        api.setTableParty(tableId, partySize.coerceIn(1, 100))
        loadTables()
    }

    /** A 401 ends the session only after three checks, 2 s and then 6 s apart, all answer 401;
     *  any other answer or error means the session is not treated as lost. */
    private var checkingSession = false

    private fun sessionExpired() {
        // Only one check runs at a time; 401s arriving during a check are ignored.
        if (checkingSession) return
        checkingSession = true
        viewModelScope.launch {
            try {
                if (sessionReallyLost()) endSession()
            } finally {
                checkingSession = false
            }
        }
    }

    private suspend fun sessionReallyLost(): Boolean {
        for (attempt in 0 until 3) {
            // Worst case the session ends 14 s after the first check (2 + 6 + 6), and only if
            // every answer was 401.
            delay(if (attempt == 0) 2_000 else 6_000)
            try {
                api.me()
                return false       // answered — the session is alive
            } catch (e: CancellationException) {
                throw e
            } catch (e: ApiException) {
                if (e.status != 401) return false   // another error status: not signed out
            } catch (_: Exception) {
                return false        // transport: unreachable, not signed out
            }
        }
        return true
    }

}
