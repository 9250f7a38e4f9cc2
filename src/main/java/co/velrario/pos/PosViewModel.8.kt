package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel() : ViewModel() {
    private var chargeJob: Job? = null
    private var quoteJob: Job? = null
    internal val api: ApiClient = co.velrario.pos.data.api
    internal val store: KeyValueStore = co.velrario.pos.data.store
    private val printHost: KitchenPrintHost = co.velrario.pos.printhost.printHost
    internal val pushRegistrar: PushRegistrar = co.velrario.pos.data.pushRegistrar

    internal val _state = MutableStateFlow(
        PosState(
            lang = I18n.lang,
            theme = loadTheme(store),
            printHostDevice = loadPrintHostDevice(store),
            offlineQueue = loadQueue(store),
        ),
    )

    private companion object

    // Loads the open cash session and, if there is one, its preview, cash movements and checks.
    // Failing calls leave their part empty; only a failed session lookup aborts the refresh.
    private suspend fun refreshShift() {
        // A failed lookup returns without touching state, so shiftChecked keeps its previous
        // value.
        val open = try { api.cashSessions(tillBranchId()).firstOrNull { it.status == "OPEN" } } catch (_: Throwable) { return }
        val sales = open?.let { runCatching { api.shiftPreview(it.id) }.getOrNull() }
        // The shift is published before movements and checks are fetched. shiftChecked becomes
        // true even when no session is open.
        _state.update { it.copy(shiftChecked = true, shift = open, shiftPreview = sales) }
        // A failed movements call shows as an empty list, but a failed checks call shows as null.
        val movements = open?.let { runCatching { api.cashMovements(it.id) }.getOrDefault(emptyList()) } ?: emptyList()
        val checks = open?.let { runCatching { api.shiftChecks(it.id) }.getOrNull() }
        _state.update { it.copy(shiftMovements = movements, shiftChecks = checks) }
    }

    fun signOut() {
        // When a print host device is stored, the print host keeps running after sign-out.
        if (loadPrintHostDevice(store) == null) {
            printHost.stop()
            stopPrintHostService()
        }
        // If any call here throws, the later steps and the state reset are skipped.
        viewModelScope.launch {
            pushRegistrar.unregister()
            api.signOut()
            stopLiveSync()
            quoteJob?.cancel()
            chargeJob?.cancel()
            _state.value = PosState().withPrintHostDevice()
        }
    }

    internal suspend fun refreshMenuQuietly() {
        // Refreshes only a menu already loaded. On failure the current menu stays.
        if (_state.value.menu == null) return
        runCatching { api.staffMenu(I18n.lang.code) }
            .onSuccess { menu -> _state.update { it.copy(menu = menu) } }
    }

    fun reloadMenu() = launchBusy {
        val menu = api.staffMenu(I18n.lang.code)
        _state.update { it.copy(menu = menu) }
    }

    /**
     * Changing category always clears the subcategory.
     */
    fun selectCategory(id: String?) = _state.update { it.copy(activeCategoryId = id, activeSubcategoryId = null) }

}
