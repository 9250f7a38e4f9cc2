package co.velrario.pos

import androidx.compose.runtime.MutableState

/**
 * One printer picked: asks for USB access to it. A grant hands over the
 * printer; a refusal is named to the user.
 */
private class UsbPrinterSheetPick(
    private val printer: AttachedPrinter,
    private val refusedState: MutableState<String?>,
    private val pickedState: MutableState<AttachedPrinter?>,
) {
    suspend fun run() {
        // Clears an earlier refusal first, so a retry that is granted leaves no stale message.
        setUsbRefused(refusedState, null)
        // A route that is not USB gives a null id, which is still passed to requestUsbAccess.
        val id = (printer.route as? PrinterRoute.Usb)?.id
        if (requestUsbAccess(id)) {
            setUsbPicked(pickedState, printer)
        } else {
            setUsbRefused(
                refusedState,
                tr("Chưa được phép dùng máy in USB {0} — bấm Chọn lại và cho phép", printer.address),
            )
        }
    }
}

private fun setUsbRefused(refusedState: MutableState<String?>, value: String?) {
    refusedState.value = value
}

private fun setUsbPicked(pickedState: MutableState<AttachedPrinter?>, printer: AttachedPrinter) {
    pickedState.value = printer
}
