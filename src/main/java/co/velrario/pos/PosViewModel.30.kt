package co.velrario.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.PrintTeyaSalesReceiptInput
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PosViewModel: ViewModel() {
    private val api: ApiClient
    private val _state: MutableStateFlow<PosState>
    val state: StateFlow<PosState>
    private var doneJob: Job? = null
    private val printer: ReceiptPrinter

    /** In lại hoá đơn của một đơn đã xong qua máy in của quầy. */
    fun reprint(orderId: String) {
        viewModelScope.launch {
            // CancellationException is rethrown so that cancelling the scope is not shown as a
            // print error.
            try { printer.print(api.receiptPaper(orderId, null, true)) }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) {
                _state.update { it.copy(flash = tr("In lỗi: {0}", e.userMessage())) }
            }
        }
    }

    private fun showDone(done: DoneState) {
        _state.update { it.copy(done = done) }
        // Cancel the previous order's timer. Otherwise it could close a screen that a newer order
        // reopened.
        doneJob?.cancel()
        // Đơn chưa thanh toán: sau 4 giây tự đóng màn xong đơn nếu vẫn đang hiện đơn này.
        if (!done.paid) {
            doneJob = viewModelScope.launch {
                delay(4000)
                // Clear only if the same order is still shown. A newer done screen stays open.
                _state.update { if (it.done?.orderId == done.orderId) it.copy(done = null) else it }
            }
        }
    }

    /** "Đơn mới" — đóng màn xong đơn. */
    fun dismissDone() {
        // Stop the pending auto-close before clearing the screen.
        doneJob?.cancel()
        _state.update { it.copy(done = null) }
    }

    /** Tự động in sau khi xong đơn: nếu máy Teya có in hoá đơn mà quầy không có
     *  máy in sẵn sàng thì gửi lệnh in xuống máy thẻ. Không thì in qua máy in
     *  của quầy khi bật "Tự động in". */
    private fun autoPrint(done: DoneState) {
        val st0 = _state.value
        // Máy Teya in hoá đơn thay cho máy in của quầy.
        if (st0.teyaOn && st0.teya?.printSalesReceipt == true && !st0.printerReady) {
            printOnTerminal(done.orderId, manual = false); return
        }
        if (!st0.autoPrint) return
        if (!st0.printerReady) return // quầy không có máy in sẵn sàng → bỏ qua ở chế độ tự động
        printReceipt(done.orderId)
    }

    /** Máy thu thẻ Teya đang bật? */
    private fun s0Teya(): Boolean = _state.value.teyaOn

    /** In hoá đơn trên máy thu thẻ Teya. `manual=true` = bấm in tay;
     *  `manual=false` = tự động in sau khi xong đơn. Kết quả SENT/ALREADY/SKIPPED
     *  (mà máy không báo ERROR/FAILED/FORBIDDEN) → đã in; còn lại hoặc lỗi gọi
     *  API → "không in được", ghi lên dòng in của màn xong đơn. */
    fun printOnTerminal(orderId: String, manual: Boolean = true) {
        updateDone(orderId) {
            it.copy(printStatus = PrintStatus.PRINTING)
        }
        viewModelScope.launch {
            // Manual prints send true. Automatic prints send null rather than false.
            val r = runCatching { api.printTeyaSalesReceipt(orderId, PrintTeyaSalesReceiptInput(if (manual) true else null, _state.value.branchId)) }.getOrNull()
            // Counts as printed only when the result is SENT, ALREADY or SKIPPED and the reported
            // status is not ERROR, FAILED or FORBIDDEN. A thrown call leaves r null and counts as
            // failed.
            val ok = r != null && r.result in setOf("SENT", "ALREADY", "SKIPPED") && r.printStatus !in setOf("ERROR", "FAILED", "FORBIDDEN")
            updateDone(orderId) { s ->
                s.copy(
                    printStatus = if (ok) PrintStatus.ON_TERMINAL else PrintStatus.FAILED,
                    printError = if (ok) null else tr("Máy thẻ không in được hoá đơn")
                )
            }
            // Màn xong đơn không còn hiện đơn này → báo lỗi qua thông báo chung.
            if (!ok && _state.value.done?.orderId != orderId) _state.update { it.copy(flash = tr("Máy thẻ không in được hoá đơn")) }
        }
    }

    /** In lại phiếu thẻ trên máy Teya; lỗi hiện qua thông báo chung. */
    fun reprintCardSlip(paymentId: String) = viewModelScope.launch {
        // A throwable that is not an Exception sets flash to null, which clears any earlier
        // message.
        runCatching { api.reprintTeyaSlip(paymentId) }.exceptionOrNull()?.let { e -> _state.update { it.copy(flash = if (e is Exception) e.userMessage() else null) } }
    }

    /** In lại phiếu bếp của đơn rồi báo đã gửi. */
    fun reprintKitchen(orderId: String) = launchBusy {
        api.reprintKitchen(orderId)
        showNotice(tr("Đã gửi lại phiếu bếp"))
    }

    private companion object
}
