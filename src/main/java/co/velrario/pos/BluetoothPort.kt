package co.velrario.pos

import java.io.IOException

/**
 * Interface for the Bluetooth printer path: [listing] enumerates paired printers with the
 * adapter state, [open] resolves a MAC to a live [PrinterLink].
 */
interface BluetoothPort {
    fun listing(): BluetoothListing

    /**
     * A MAC that cannot be opened fails with an exception, never a null link.
     */
    @Throws(IOException::class)
    fun open(mac: String): PrinterLink
}
