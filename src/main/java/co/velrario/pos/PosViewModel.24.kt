package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel(private val store: KeyValueStore, private val api: ApiClient) : ViewModel() {
    private companion object

    /**
     * The session and device link are inferred only from whether their keys are present in the
     * store. A stored theme id outside PosTheme.ids falls back to PosTheme.default.
     */
    private val _state = MutableStateFlow(
        PosState(
            authed = store.get("token") != null, deviceLinked = store.get("device_id") != null,
            theme = store.get("theme")?.takeIf { it in PosTheme.ids }?.let { ThemeMode(it) } ?: PosTheme.default,
        ),
    )
    val state: StateFlow<PosState> = _state

    private val printHost = KitchenPrintHost(api)

    fun setAutoPrint(on: Boolean) {
        // Without a branch this does nothing, not even the optimistic update.
        val id = _state.value.branchId ?: return
        // Optimistic; roll back on failure.
        _state.update { it.copy(autoPrint = on) }
        viewModelScope.launch {
            runCatching { api.setAutoPrint(id, on) }
                .onFailure { e -> _state.update { s -> s.copy(autoPrint = !on, autoPrintError = (e as? Exception)?.userMessage()) } }
        }
    }

    /**
     * Turn the print host on this device on or off. The choice, the branch and the document locale
     * are saved to the store; the host runs in the print host service when that starts, otherwise
     * in-process on the view-model scope.
     */
    fun setPrintHost(on: Boolean) {
        store.apply {
            put("print_host", if (on) "1" else null)
            put("print_host_branch", _state.value.branchId)
            put("print_host_locale", _state.value.documentLocale)
        }
        _state.update {
            // Show the last known host status, or an empty one until the host reports.
            it.copy(printHostOn = on, printHostStatus = if (on) PrintHostBus.status.value ?: PrintHostStatus() else null)
        }
        if (on) {
            if (startPrintHostService()) {
                // The service runs the host, so drop the in-app instance.
                printHost.stop()
            } else {
                // The service did not start: run the host in-process instead.
                printHost.start(viewModelScope)
            }
        } else {
            stopPrintHostService()
            printHost.stop()
            // Clearing the shared status means the next enable starts with an empty
            // PrintHostStatus.
            PrintHostBus.status.value = null
        }
    }

    /** Load the configured printer profiles from the backend. */
    fun loadPrintSetup() = viewModelScope.launch {
        // Failures are ignored, so the previous printer list stays in place.
        runCatching { api.printSetup(_state.value.branchId) }.onSuccess { resp ->
            _state.update { it.copy(printers = resp.printers) }
        }
    }

    /** Discover printers on this device's LAN; a failed scan yields an empty list. */
    fun scanPrinters() {
        // Only one scan runs at a time. Calls made while scanning are dropped.
        if (_state.value.printerScan.scanning) return
        // A fresh PrinterScan is built, so earlier results are not carried over.
        _state.update { it.copy(printerScan = PrinterScan(scanning = true, localIp = localIpv4())) }
        viewModelScope.launch {
            val found = runCatching { scanLanPrinters() }.getOrDefault(emptyList())
            _state.update { it.copy(printerScan = it.printerScan.copy(scanning = false, results = found)) }
        }
    }

    /** Probe one network printer and report the result in the state. */
    fun testNetworkPrinter(address: String) = viewModelScope.launch {
        _state.update { it.copy(testingPrinter = true, printerTestStatus = "Testing…") }
        // On failure the exception message becomes the status text.
        val result = runCatching { testNetworkPrinterBlock(address, this@PosViewModel) }
            .getOrElse { it.message ?: "Test failed" }
        _state.update { it.copy(testingPrinter = false, printerTestStatus = result) }
    }

}
