package co.velrario.pos

import java.io.IOException

/** Enumerates attached USB printers. */
interface UsbPort {
    fun list(): List<AttachedPrinter>
    /** True if we already hold OS permission for [id] (no prompt). */
    fun hasPermission(id: String): Boolean
    /** Show the system USB permission dialog; true if granted. */
    suspend fun requestPermission(id: String): Boolean
    /**
     * Failures may surface as IOException as well as a null return.
     */
    @Throws(IOException::class)
    fun open(id: String): PrinterLink?
}
