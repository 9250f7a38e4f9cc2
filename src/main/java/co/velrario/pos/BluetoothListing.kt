package co.velrario.pos

/**
 * Result of listing paired Bluetooth printers, together with the adapter state.
 */
data class BluetoothListing(
    val state: BluetoothState,
    val devices: List<AttachedPrinter> = emptyList(),
)
