package co.velrario.pos

import android.bluetooth.BluetoothSocket

/**
 * Bluetooth link over a connected [BluetoothSocket]. Failure is surfaced by a write/read
 * throwing. Writes are sent in chunks; reads poll available() up to a timeout.
 */
internal class BluetoothLink(private val socket: BluetoothSocket) : PrinterLink {

    /**
     * Each chunk is flushed, then followed by a 15 ms pause, so a write split into 10 chunks takes
     * at least 150 ms.
     */
    override fun write(bytes: ByteArray) {
        val out = socket.outputStream
        for (chunk in printerChunks(bytes)) {
            out.write(chunk)
            out.flush()
            Thread.sleep(15)
        }
    }

    override fun read(timeoutMs: Int): ByteArray =
        readAvailable(timeoutMs) { buf ->
            val input = socket.inputStream
            // A socket stream's read blocks, so checking available() first returns 0 instead,
            // leaving readAvailable to keep polling until the timeout.
            if (input.available() > 0) input.read(buf) else 0
        }

    override fun close() {
        // Short pause before closing the socket; close failures are ignored.
        Thread.sleep(200)
        runCatching { socket.close() }
    }
}
