package co.velrario.pos

import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException

/** Kết nối TCP tới máy in mạng (timeout kết nối 2 giây). */
internal class TcpLink(address: String) : PrinterLink {
    private val socket = Socket()

    init {
        val (host, port) = splitPrinterAddress(address)
        // Blocks for up to 2000 ms. A failed or timed-out connect throws from the constructor, so
        // no TcpLink is returned.
        socket.connect(InetSocketAddress(host, port), 2_000)
    }

    override fun write(bytes: ByteArray) {
        val out = socket.getOutputStream()
        out.write(bytes)
        out.flush()
    }

    /** soTimeout=100 để mỗi lần read() chỉ chờ ngắn: hết giờ trả 0, hết luồng trả -1. */
    override fun read(timeoutMs: Int): ByteArray {
        socket.soTimeout = 100
        return readAvailable(timeoutMs) { buf ->
            try {
                val n = socket.getInputStream().read(buf)
                // Keep -1 distinct from 0: -1 means end of stream, 0 means no data yet.
                if (n < 0) -1 else n
            } catch (_: SocketTimeoutException) { 0 }
        }
    }

    override fun close() = socket.close()
}
