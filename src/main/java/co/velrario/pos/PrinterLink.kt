package co.velrario.pos

import java.net.SocketException

/** A bidirectional byte channel to one printer. */
interface PrinterLink : AutoCloseable {
    /**
     * Sends the bytes as given; the link is AutoCloseable, so callers can wrap it in use.
     */
    fun write(bytes: ByteArray)
    /** Reads bytes from the printer, waiting at most [timeoutMs] milliseconds. */
    @Throws(InterruptedException::class, SocketException::class)
    fun read(timeoutMs: Int): ByteArray
}
