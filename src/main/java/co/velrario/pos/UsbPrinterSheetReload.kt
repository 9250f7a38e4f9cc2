package co.velrario.pos

import androidx.compose.runtime.MutableState

/**
 * The picker's reload: the fresh attached set, and on the first load an
 * auto-selected printer is handed to [pick].
 */
private class UsbPrinterSheetReload(
    private val pick: (AttachedPrinter) -> Unit,
    private val listState: MutableState<List<AttachedPrinter>?>,
    private val autoPickedState: MutableState<Boolean>,
) {
    suspend fun run() {
        // Null marks loading until usbPrinters returns.
        setUsbList(listState, null)
        val list = usbPrinters()
        setUsbList(listState, list)
        // Unlike the Bluetooth reload, the flag is spent on the first load even when no printer is
        // picked.
        if (!autoPickedState.value) {
            setUsbAutoPicked(autoPickedState, true)
            autoPick(list)?.let(pick)
        }
    }
}

private fun setUsbList(listState: MutableState<List<AttachedPrinter>?>, value: List<AttachedPrinter>?) {
    listState.value = value
}

private fun setUsbAutoPicked(autoPickedState: MutableState<Boolean>, value: Boolean) {
    autoPickedState.value = value
}
