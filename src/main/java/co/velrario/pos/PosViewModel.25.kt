package co.velrario.pos

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel(application: Application) : ViewModel() {
    private val store = KeyValueStore(application)
    private val api = ApiClient(store)
    private val _state = MutableStateFlow(PosState())
    val state: StateFlow<PosState> = _state.asStateFlow()

    private companion object

    /**
     * onResult gets null on success and the error text on failure, so callers can tell the outcome
     * apart without reading state.
     */
    fun testRoutePrinter(route: PrinterRoute, label: String, hasCutter: Boolean = true, ruler: Boolean = false, onResult: (String?) -> Unit): Job = viewModelScope.launch {
        // Clears any earlier error so a failure from a previous action is not shown for this test.
        _state.update { it.copy(error = null) }
        val lines = if (ruler) rulerLines() else testTicketLines(label)
            val result = runCatching { printToRoute(route, lines, hasCutter) }
        result.onSuccess {
                showNotice(if (ruler) tr("Đã in thước đo ở {0}", label) else tr("Đã in thử ở {0}", label))
            onResult(null)
        }
        // A blank or missing exception message falls back to a text naming the printer, so
        // onResult never gets an empty string on failure.
        result.onFailure { error ->
            val message = error.message?.takeIf { it.isNotBlank() } ?: tr("Không kết nối được máy in {0}", label)
            _state.update { it.copy(error = message) }
            onResult(message)
        }
    }

    fun saveNetworkPrinter(name: String, address: String, paper: PaperChoice? = null, hasCutter: Boolean? = null, done: () -> Unit) = launchBusy {
        // Without a paper choice, receiptWidth and printCols are sent as null.
        val printers = api.saveNetworkPrinter(SaveNetworkPrinterInput(name = name, address = address, branchId = _state.value.branchId, hostDeviceId = loadPrintHostDevice(store)?.id, receiptWidth = paper?.paperWidth, printCols = paper?.printCols, hasCutter = hasCutter)).printers
        _state.update { it.copy(kitchenPrinters = printers) }
        showNotice(tr("Đã lưu máy in bếp {0}", address))
        done()
    }

    /** Saves a printer attached to this device with its own paper and cutter settings. */
    fun saveAttachedPrinter(name: String, printer: AttachedPrinter, paper: PaperChoice, hasCutter: Boolean, done: () -> Unit) = launchBusy {
        val saved = reuseDiscoveredPrinter(printer = printer, name = name, paper = paper, hasCutter = hasCutter)
        // A newly attached printer is assigned to the kitchen, cashier and QR routes at once.
        api.setPrinterRoutes(PrinterRouteAssignmentInput(branchId = _state.value.branchId, printerId = saved.id, kitchen = true, cashier = true, qr = true))
        refreshSnapshotAfterCommand()
        showNotice(tr("Đã lưu máy in {0}", printer.label))
        done()
    }

    /** Changes the address of a printer that is already saved. */
    fun changePrinterAddress(printerId: String, address: String, done: () -> Unit) = launchBusy {
        api.updatePrinterAddress(printerId, address)
        val printers = api.printSetup(_state.value.branchId).printers
        _state.update { it.copy(kitchenPrinters = printers) }
        showNotice(tr("Máy in giờ dùng {0}", address))
        done()
    }

    fun removePrinter(printerId: String) = launchBusy {
        api.removePrinter(printerId)
        // Drops the printer locally instead of reloading; a null list stays null.
        _state.update { it.copy(kitchenPrinters = it.kitchenPrinters?.filterNot { printer -> printer.id == printerId }) }
        showNotice(tr("Đã xoá máy in"))
    }

}
