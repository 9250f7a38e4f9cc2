package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.CashMovementInput
import co.velrario.pos.data.CashSessionDto
import co.velrario.pos.data.CloseCashSessionInput
import co.velrario.pos.data.ZReportDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel(
    private val api: ApiClient,
    private val printer: ReceiptPrinter,
) : ViewModel() {
    private companion object

    private val _state = MutableStateFlow(PosState())

    /** Current UI state */
    val state: StateFlow<PosState> = _state


    /** Close the cash session with the counted closing amount. */
    fun closeShift(counted: String, notes: String) {
        val shift = _state.value.shift ?: return
        // Bad input stops here with an error and no request is sent.
        val countedMinor = toMinor(counted) ?: run {
            _state.update { it.copy(error = tr("Số tiền đếm được không hợp lệ")) }
            return
        }

        launchBusy {
            api.closeShift(
                id = shift.id,
                body = CloseCashSessionInput(
                    closingFloat = fromMinor(countedMinor),
                    notes = notes.trim().ifEmpty { null },
                ),
            )
            // Fetch the Z report best-effort; a read failure here does not
            // undo the successful close.
            val z = runCatching { api.zReport(shift.id) }.getOrNull()
            _state.update {
                it.copy(
                    lastZ = z,
                )
            }
            refreshShift()

            // Auto-print the Z report, best-effort.
            if (z != null && _state.value.printerReady) {
                // Print failures are swallowed so they cannot surface as a failed close.
                runCatching { printer.print(zReportLines(z)) }
            }
        }
    }

    /** Record a cash-in or cash-out movement against the open session. */
    fun addCashMovement(type: String, amount: String, reason: String, done: () -> Unit) {
        val shift = _state.value.shift ?: return
        // Zero and negative amounts are rejected the same way as unparseable text, so no request
        // is sent.
        val minor = toMinor(amount)
            ?.takeIf { it > 0 } ?: run {
            _state.update { it.copy(error = tr("Số tiền không hợp lệ")) }
            return
        }
        launchBusy {
            api.addCashMovement(
                id = shift.id,
                body = CashMovementInput(type = type, amount = fromMinor(minor), reason = reason.trim()),
            )
            // Runs only after the request returns without throwing, so a failed movement leaves
            // the caller's form open.
            done()
            refreshShift()
        }
    }

    /** Download and open the tax report for the last shift. */
    fun openTaxReport() {
        val z = _state.value.lastZ ?: return
        // Without a branch id on the Z report, the signed-in branch scopes
        // the report.
        launchBusy {
            val branchId = z.branchId ?: _state.value.branchId
            // A session with no close time gives a report ending at its own opening time.
            val to = z.closedAt ?: z.openedAt
            val bytes = api.taxReportPdf(branchId, z.openedAt, to, I18n.lang.code)
            val opened = openPdf(bytes, "tax-report_${z.openedAt.take(10)}.pdf")
            if (!opened) {
                _state.update { it.copy(error = tr("Không mở được PDF trên máy này")) }
            }
        }
    }

    /** Print the last shift's Z report. */
    fun printZ() {
        val z = _state.value.lastZ ?: return
        // Unlike the other actions this skips launchBusy and reports print failures through its
        // own message.
        viewModelScope.launch {
            runCatching { printer.print(zReportLines(z)) }
                .onFailure { t ->
                    _state.update { it.copy(error = tr("In lỗi: {0}", (t as? Exception)?.userMessage())) }
                }
        }
    }

}
