package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.ApiException
import co.velrario.pos.data.TeyaPosConfigDto
import co.velrario.pos.data.TeyaStatusDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * View model of the POS screen: loads data from [ApiClient] and keeps it in [PosState].
 */
class PosViewModel : ViewModel() {
    private val api = ApiClient(Auth.getIdToken)
    private val _state = MutableStateFlow(PosState())
    val state: StateFlow<PosState> = _state

    private companion object

    fun loadTeam(): Job = viewModelScope.launch {
        // Any failure stores an empty team list instead of keeping the previous one.
        val team = runCatching { api.team() }.getOrDefault(emptyList())
        _state.update { it.copy(team = team) }
    }

    fun loadTeyaStatus() {
        viewModelScope.launch {
            try {
                val st = api.teyaStatus()
                // A successful load clears any earlier error.
                _state.update { it.copy(teyaStatus = st, error = null) }
            } catch (e: CancellationException) {
                // Rethrow cancellation so the catch-all below doesn't swallow it or report a
                // cancelled scope as a user-facing error.
                throw e
            } catch (e: Exception) {
                // A 403 means the user is not a manager.
                val msg = (e as? ApiException)?.takeIf { it.status == 403 }
                    ?.let { tr("Chỉ quản lý mới cài đặt được máy thẻ.") } ?: userMessage(e)
                _state.update { it.copy(error = msg) }
            }
        }
    }

    private suspend fun afterTeyaChange(st: TeyaStatusDto) {
        _state.update { it.copy(teyaStatus = st) }
        // The status is stored first, so a failed config fetch is ignored and the previous
        // teyaConfig stays.
        runCatching { api.teyaPosConfig() }.onSuccess { pc: TeyaPosConfigDto -> _state.update { it.copy(teyaConfig = pc) } }
    }
}
