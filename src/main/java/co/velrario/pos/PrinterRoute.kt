package co.velrario.pos

// Where receipts go: a Bluetooth printer, a network printer, a USB printer,
// or the device's own built-in printer.
sealed interface PrinterRoute {
    /** Network printer at [address]. */
    data class Network(val address: String) : PrinterRoute
    /** Bluetooth printer at [mac]. */
    data class Bluetooth(val mac: String) : PrinterRoute
    /** USB-attached printer. */
    data class Usb(val id: String?) : PrinterRoute
    /** The device's own built-in printer. */
    data object BuiltIn : PrinterRoute
}
