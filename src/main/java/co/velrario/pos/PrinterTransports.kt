package co.velrario.pos

/**
 * The connection transports the printer binds through; the Android
 * implementations by default.
 */
object PrinterTransports {
    /**
     * Volatile so a replaced port is seen by threads that bind later.
     */
    @Volatile var bluetooth: BluetoothPort = AndroidBluetoothPort
    @Volatile var usb: UsbPort = AndroidUsbPort
}
