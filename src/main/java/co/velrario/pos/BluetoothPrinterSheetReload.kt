package co.velrario.pos

import androidx.compose.runtime.MutableState

/**
 * The picker's reload: asks for Bluetooth access, lists the printers again,
 * and auto-selects one the first time the listing comes back ready.
 */
private class BluetoothPrinterSheetReload(
    private val listingState: MutableState<BluetoothListing?>,
    private val autoPickedState: MutableState<Boolean>,
    private val pickedState: MutableState<AttachedPrinter?>,
) {
    suspend fun run() {
        // Null while reloading, so a stale listing is never shown during the access request.
        setBluetoothListing(listingState, null)
        requestBluetoothAccess()
        val listing = bluetoothPrinters()
        setBluetoothListing(listingState, listing)
        // Only a READY listing spends the single auto-pick; otherwise the flag stays false so a
        // later reload can still pick.
        if (autoPickedState.value || listing.state != BluetoothState.READY) return
        autoPickedState.value = true
        autoPick(listing.devices)?.let { setBluetoothPicked(pickedState, it) }
    }
}

private fun setBluetoothListing(listingState: MutableState<BluetoothListing?>, value: BluetoothListing?) {
    listingState.value = value
}

private fun setBluetoothPicked(pickedState: MutableState<AttachedPrinter?>, printer: AttachedPrinter) {
    pickedState.value = printer
}
