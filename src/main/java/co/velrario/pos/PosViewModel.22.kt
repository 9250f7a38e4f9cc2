package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource

class PosViewModel(private val api: ApiClient) : ViewModel() {

    private val _state = MutableStateFlow(PosState())

    private var connectJob: Job? = null

    fun startTeyaConnect() {
        // Only one poll loop may run at a time, so starting again cancels the previous one.
        connectJob?.cancel()
        connectJob = viewModelScope.launch {
            try {
                val start = api.teyaConnect()
                _state.update { it.copy(teyaSession = start) }
                // Poll until the connect code expires, is denied, or the merchant connects.
                val deadline = TimeSource.Monotonic.markNow() + start.expiresIn.seconds
                while (deadline.hasNotPassedNow()) {
                    // Polls no faster than every 2 seconds; an interval of 0 or 1 still waits 2000
                    // ms.
                    delay(start.interval.coerceAtLeast(2) * 1000L)
                    val poll = api.teyaConnectPoll()
                    when (poll.status) {
                        "CONNECTED" -> {
                            _state.update { it.copy(teyaSession = null) }
                            afterTeyaChange(api.teyaStatus())
                            return@launch
                        }
                        "EXPIRED", "DENIED" -> break
                    }
                }
                // Reached on EXPIRED, DENIED or the deadline passing; all three show the same
                // message.
                _state.update {
                    it.copy(
                        teyaSession = null,
                        error = tr("Mã kết nối Teya đã hết hạn — thử lại"),
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling from cancelTeyaConnect or a restart ends the job
                // quietly instead of being caught below and shown as an error.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(teyaSession = null, error = userMessage(e)) }
            }
        }
    }

    fun cancelTeyaConnect() {
        connectJob?.cancel()
        _state.update { it.copy(teyaSession = null) }
    }

    fun disconnectTeya() {
        launchBusy {
            afterTeyaChange(api.teyaDisconnect())
        }
    }

    fun loadTeyaStores() {
        launchBusy {
            val stores = api.teyaStores()
            // Terminals from a previously chosen store no longer match the new store list.
            _state.update { it.copy(teyaStores = stores, teyaTerminals = emptyList()) }
        }
    }

    fun loadTeyaTerminals(storeId: String) {
        launchBusy {
            val terminals = api.teyaTerminals(storeId)
            _state.update { it.copy(teyaTerminals = terminals) }
        }
    }

    private companion object
}
