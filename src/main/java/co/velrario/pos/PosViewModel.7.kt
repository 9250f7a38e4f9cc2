package co.velrario.pos

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel(app: Application) : ViewModel() {
    private val store = KeyValueStore(app)
    private val api = ApiClient(store)
    private val printer = ReceiptPrinter(app, store)
    /**
     * Only a stored "1" enables the buzzer; a missing or any other value starts it disabled.
     */
    private val _state = MutableStateFlow(
        PosState(
            unpaidBuzzerEnabled = store.get(PosState.UNPAID_BUZZER_PREF) == "1",
        )
    )
    val state: StateFlow<PosState> = _state.asStateFlow()

    private companion object

    // Independent fetches: each writes only its own `copy(...)` fields on the latest
    // `_state.value`, so they can run in parallel without clobbering each other.
    private fun loadTillContext() {
        // Runs at once and again after branches load, so it may execute twice.
        viewModelScope.launch { refreshShift() }
        viewModelScope.launch {
            val config = runCatching { api.teyaPosConfig() }.getOrNull()
            _state.update { it.copy(teyaConfig = config) }
        }
        viewModelScope.launch {
            // When `brirovioSupported` is false, the call is skipped and the config is null.
            val status = if (brirovioSupported) runCatching { api.brirovioPosConfig() }.getOrNull() else null
            _state.update { it.copy(brirovioConfig = status) }
        }
        viewModelScope.launch {
            val settings = runCatching { api.posSettings() }.getOrNull()
            _state.update {
                // When settings fail to load, receipts auto-print and tips stay off. Presets
                // outside 1..100 are dropped, and if none remain the list falls back to 5, 10, 15.
                it.copy(
                    autoPrintReceipt = settings?.autoPrintReceipt ?: true,
                    tipsEnabled = settings?.tipsEnabled ?: false,
                    tipPresetsPercent = settings?.tipPresets
                        ?.filter { it in 1..100 }
                        ?.takeIf { presets -> presets.isNotEmpty() }
                        ?: listOf(5, 10, 15),
                    activeBranchId = settings?.branchId,
                )
            }
            // Branches are needed to learn the active branch's address and whether a dine-in
            // table is required. Pick the configured branch; fall back to the only branch so
            // single-branch tenants still resolve without settings.
            val branches = runCatching { api.branches() }.getOrNull() ?: emptyList()
            // With several branches and no configured match, `singleOrNull()` gives null, so the
            // address is null and no dine-in table is required.
            val branch = branches.firstOrNull { it.id == settings?.branchId } ?: branches.singleOrNull()
            // Taken from list order, independent of the configured branch.
            val firstBranchId = branches.firstOrNull()?.id
            _state.update {
                it.copy(
                    documentLocale = settings?.documentLocale,
                    branchAddress = branch?.address,
                    firstBranchId = firstBranchId,
                    dineInTableRequired = branch?.requireDineInTable ?: false,
                )
            }
            // With at least one branch known, refresh the open shift.
            if (firstBranchId != null) refreshShift()
            if (store.get("print_host") == "1") setPrintHost(true)
        }
        // Reflect whether the receipt printer is reachable; any failure counts as unavailable.
        viewModelScope.launch {
            val available = runCatching { printer.available() }.getOrDefault(false)
            _state.update { it.copy(printerAvailable = available) }
        }
    }

}
