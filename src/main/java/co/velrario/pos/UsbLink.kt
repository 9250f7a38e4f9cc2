/*
 * Writes to a USB printer by bulk transfers on the out endpoint, reads from the optional in
 * endpoint, and releases the interface before closing the connection.
 */
package co.velrario.pos

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import java.io.IOException

/** Bulk-endpoint link to a USB printer. */
class UsbLink(
    private val conn: UsbDeviceConnection,
    private val iface: UsbInterface,
    private val out: UsbEndpoint,
    private val input: UsbEndpoint?,
) : PrinterLink {

    override fun write(bytes: ByteArray) {
        for (chunk in printerChunks(bytes)) {
            var sent = 0
            while (sent < chunk.size) {
                // Loops on partial sends; a zero or negative count, as on failure or the 5-second
                // timeout, throws IOException.
                val n = conn.bulkTransfer(out, chunk, sent, chunk.size - sent, 5_000)
                if (n <= 0) throw IOException(tr("Máy in USB không nhận dữ liệu — kiểm tra giấy và nắp máy in"))
                sent += n
            }
            Thread.sleep(15)
        }
    }

    override fun read(timeoutMs: Int): ByteArray {
        // No in endpoint means an empty read; negative transfer results count as zero bytes.
        val ep = input ?: return ByteArray(0)
        return readAvailable(timeoutMs) { buf -> conn.bulkTransfer(ep, buf, buf.size, 100).coerceAtLeast(0) }
    }

    override fun close() {
        runCatching { conn.releaseInterface(iface) }
        runCatching { conn.close() }
    }
}
