package co.velrario.pos

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Build
import androidx.core.content.ContextCompat
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.text.Regex
import kotlin.text.RegexOption
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val BT_CONNECT_TIMEOUT_MS = 4_000L
private const val USB_PERMISSION = "co.velrario.pos.USB_PERMISSION"
private const val USB_TIMEOUT_MS = 5_000

/** Asks the user for the Bluetooth runtime permissions; null when no screen can ask. */
var askBluetoothPermission: (suspend () -> Boolean)? = null

/** Runtime permissions Bluetooth printing needs; none before Android 12. */
val BLUETOOTH_PERMISSIONS: Array<String> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
    } else {
        emptyArray()
    }

/** Serial Port Profile UUID used for Bluetooth printer sockets. */
internal val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

/** Device names that look like receipt printers. */
internal val PRINTER_NAME = Regex(
    "print|pos|xp-|tm-|rpp|mtp|pt-|58|80|hprt|gprinter|rongta|star|sunmi|epson|xprinter|thermal",
    RegexOption.IGNORE_CASE,
)

/** USB vendor ids of common USB-serial bridge chips. */
val USB_BRIDGE_VENDORS = setOf(0x1A86, 0x067B, 0x0403, 0x10C4)

/** Only one printer link is open at a time, so jobs queue instead of racing. */
private val linkLock = Mutex()

fun hasBluetoothConnect(ctx: Context = appContext) =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
        ctx.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED

internal fun hasBluetoothScan(ctx: Context = appContext) =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
        ctx.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED

/**
 * Reads until the stream ends, the deadline passes, or the reply goes quiet after data
 * has arrived. A failing read counts as the end of the stream.
 */
fun readAvailable(timeoutMs: Int, readSome: (ByteArray) -> Int): ByteArray {
    val out = java.io.ByteArrayOutputStream()
    val buf = ByteArray(128)
    val deadline = System.currentTimeMillis() + timeoutMs
    // This zero is never read by the quiet check, because that check needs data and every chunk of
    // data sets lastByteAt.
    var lastByteAt = 0L
    while (System.currentTimeMillis() < deadline) {
        // The caller's timeout caps the whole reply. With 800 ms, a printer that answers and then
        // stays quiet for 120 ms ends the read early.
        val n = try { readSome(buf) } catch (_: Throwable) { -1 }
        when {
            n < 0 -> break
            n > 0 -> {
                out.write(buf, 0, n)
                lastByteAt = System.currentTimeMillis()
            }
            // Silence after data has arrived means the reply is over, not that it's coming.
            out.size() > 0 && System.currentTimeMillis() - lastByteAt > 120 -> break
            else -> Thread.sleep(20)
        }
    }
    // This may be empty when nothing arrived before the deadline.
    return out.toByteArray()
}

// ── Bluetooth ───────────────────────────────────────────────────────────

suspend fun bluetoothPrinters(): BluetoothListing =
    withContext(Dispatchers.IO) {
        try {
            PrinterTransports.bluetooth.listing()
        } catch (_: Throwable) {
            // Any failure reports Bluetooth as unsupported.
            BluetoothListing(BluetoothState.UNSUPPORTED)
        }
    }

suspend fun requestBluetoothAccess(): Boolean {
    // Without a registered asker, access is denied.
    if (BLUETOOTH_PERMISSIONS.isEmpty() || hasBluetoothConnect()) return true
    return askBluetoothPermission?.invoke() ?: false
}

/** Opens the system Bluetooth settings. */
fun openBluetoothSettings() {
    try {
        appContext.startActivity(
            android.content.Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    } catch (_: Throwable) {
        // Ignored when the settings screen can't be opened.
    }
}

suspend fun usbPrinters(): List<AttachedPrinter> =
    withContext(Dispatchers.IO) {
        try {
            PrinterTransports.usb.list()
        } catch (_: Throwable) {
            // A failure looks the same as having no USB printers attached.
            emptyList()
        }
    }

suspend fun requestUsbAccess(id: String?): Boolean =
    id != null && PrinterTransports.usb.requestPermission(id)

private fun openLink(route: PrinterRoute): PrinterLink = when (route) {
    is PrinterRoute.Bluetooth -> PrinterTransports.bluetooth.open(route.mac)
    // A USB route without an id prints on the first attached USB printer.
    is PrinterRoute.Usb -> (route.id ?: firstUsbPrinterId()).let { id ->
        PrinterTransports.usb.open(id)
            ?: throw PrinterUnavailableException(tr("Không thấy máy in USB {0} — kiểm tra cáp và máy in đã bật", id))
    }
    is PrinterRoute.Network -> TcpLink(route.address)
    // printToRoute passes this straight to the caller, since only Bluetooth is retried.
    PrinterRoute.BuiltIn ->
        throw java.io.IOException("Built-in printer has no link")
}

/**
 * Sends the receipt to the route. Failures are thrown to the caller instead of being
 * swallowed.
 */
suspend fun printToRoute(route: PrinterRoute, lines: List<PrintLine>, hasCutter: Boolean = true) {
    if (route is PrinterRoute.Network) {
        // Network printers are handled by printToNetwork.
        printToNetwork(route.address, lines, hasCutter)
        return
    }
    // The receipt bytes are built before taking the lock, so the lock only covers I/O.
    val bytes = escPosReceipt(lines, hasCutter)
    linkLock.withLock {
        withContext(Dispatchers.IO) {
            try {
                sendOnce(route, bytes)
            } catch (e: CancellationException) {
                throw e
            } catch (e: IOException) {
                // Bluetooth links get one retry after a short pause.
                if (route !is PrinterRoute.Bluetooth || e is PrinterUnavailableException) throw e
                // The retry still holds linkLock, so no other job can take the link between the
                // two attempts. A second failure goes to the caller.
                delay(500)
                sendOnce(route, bytes)
            }
        }
    }
}

private fun sendOnce(route: PrinterRoute, bytes: ByteArray) =
    openLink(route).use { it.write(bytes) }

suspend fun queryPrinterModel(route: PrinterRoute): String? {
    return withContext(Dispatchers.IO) {
        // BuiltIn returns null here because openLink would throw for it.
        if (route is PrinterRoute.BuiltIn) return@withContext null
        try {
            // The query takes the same lock as printing, so its reads never mix with a receipt
            // being sent.
            linkLock.withLock {
                openLink(route).use { link ->
                    link.write(PRINTER_ID_QUERY)
                    var model = parsePrinterModel(link.read(800))
                    // No model string: fall back to the raw answer of the printer type queries.
                    if (model == null) {
                        for (q in PRINTER_TYPE_QUERIES) {
                            link.write(q)
                            val raw = link.read(400)
                            if (raw.isNotEmpty()) {
                                // Each byte is shown as two lowercase hex digits, so the bytes 1
                                // and 160 become "ID 0x01 0xa0".
                                model = "ID " + raw.joinToString(" ") {
                                    "0x" + Integer.toString(it.toInt() and 0xFF, 16)
                                        .padStart(2, '0')
                                }
                                // Only the first query that gets any answer is used.
                                break
                            }
                        }
                    }
                    model
                }
            }
        } catch (_: Throwable) {
            // Any failure, including a missing link, reports the model as unknown.
            null
        }
    }
}

// ── Network ─────────────────────────────────────────────────────────────

/** Sends the receipt to a LAN printer as raw ESC/POS over TCP (port 9100 unless the address names one). */
suspend fun printToNetwork(address: String, lines: List<PrintLine>, hasCutter: Boolean = true) {
    val bytes = escPosReceipt(lines, hasCutter)
    linkLock.withLock {
        withContext(Dispatchers.IO) { TcpLink(address).use { it.write(bytes) } }
    }
}

/** True when something takes a TCP connection at [ip]:[port] within [timeoutMs]. */
suspend fun probePrinter(ip: String, port: Int = 9100, timeoutMs: Int = 500): Boolean =
    withContext(Dispatchers.IO) {
        runCatching { java.net.Socket().use { it.connect(java.net.InetSocketAddress(ip, port), timeoutMs) } }.isSuccess
    }

// ── USB ─────────────────────────────────────────────────────────────────

private fun firstUsbPrinterId(): String =
    PrinterTransports.usb.list().firstOrNull()?.address
        ?: throw PrinterUnavailableException(tr("Không thấy máy in USB nào cắm vào máy POS này"))

/**
 * USB printers over the USB host API: devices with a printer-class interface, or a USB-serial
 * bridge ([USB_BRIDGE_VENDORS]) with a bulk OUT endpoint. Ids are "vvvv:pppp" ([usbPrinterId]).
 */
internal object AndroidUsbPort : UsbPort {

    private fun manager(): UsbManager? = appContext.getSystemService(Context.USB_SERVICE) as? UsbManager

    private fun device(id: String): UsbDevice? =
        manager()?.deviceList?.values?.firstOrNull { usbPrinterId(it.vendorId, it.productId) == id }

    private fun bulk(iface: UsbInterface, direction: Int): UsbEndpoint? =
        (0 until iface.endpointCount).map { iface.getEndpoint(it) }
            .firstOrNull { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK && it.direction == direction }

    private fun printerInterface(d: UsbDevice): UsbInterface? {
        val all = (0 until d.interfaceCount).map { d.getInterface(it) }
        return all.firstOrNull { it.interfaceClass == UsbConstants.USB_CLASS_PRINTER && bulk(it, UsbConstants.USB_DIR_OUT) != null }
            ?: all.firstOrNull { d.vendorId in USB_BRIDGE_VENDORS && bulk(it, UsbConstants.USB_DIR_OUT) != null }
    }

    override fun list(): List<AttachedPrinter> {
        val devices = manager()?.deviceList?.values ?: return emptyList()
        return devices.mapNotNull { d ->
            val iface = printerInterface(d) ?: return@mapNotNull null
            val id = usbPrinterId(d.vendorId, d.productId)
            AttachedPrinter(
                route = PrinterRoute.Usb(id),
                address = id,
                name = listOfNotNull(d.manufacturerName, d.productName).joinToString(" ").ifBlank { id },
                looksLikePrinter = iface.interfaceClass == UsbConstants.USB_CLASS_PRINTER,
            )
        }.sortedWith(compareByDescending<AttachedPrinter> { it.looksLikePrinter }.thenBy { it.name })
    }

    override fun hasPermission(id: String): Boolean {
        val d = device(id) ?: return false
        return manager()?.hasPermission(d) == true
    }

    override suspend fun requestPermission(id: String): Boolean {
        val m = manager() ?: return false
        val d = device(id) ?: return false
        if (m.hasPermission(d)) return true
        val ctx = appContext
        val answer = CompletableDeferred<Boolean>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                answer.complete(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
            }
        }
        // The system fills in the grant, so the broadcast intent is mutable and names this package.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        val pending = PendingIntent.getBroadcast(ctx, 0, Intent(USB_PERMISSION).setPackage(ctx.packageName), flags)
        ContextCompat.registerReceiver(ctx, receiver, IntentFilter(USB_PERMISSION), ContextCompat.RECEIVER_NOT_EXPORTED)
        return try {
            m.requestPermission(d, pending)
            answer.await()
        } finally {
            runCatching { ctx.unregisterReceiver(receiver) }
        }
    }

    @Throws(IOException::class)
    override fun open(id: String): PrinterLink? {
        val m = manager() ?: throw PrinterUnavailableException(tr("Máy này không hỗ trợ máy in USB"))
        val d = device(id)
            ?: throw PrinterUnavailableException(tr("Không thấy máy in USB {0} — kiểm tra cáp và máy in đã bật", id))
        if (!m.hasPermission(d)) {
            throw PrinterUnavailableException(
                tr("Máy in USB {0} chưa được cho phép — mở Velrario và bấm Cho phép (chọn \"luôn luôn\")", id)
            )
        }
        val iface = printerInterface(d)
            ?: throw PrinterUnavailableException(tr("Thiết bị USB {0} không phải máy in", id))
        val conn = m.openDevice(d) ?: throw IOException(tr("Không mở được máy in USB {0}", id))
        if (!conn.claimInterface(iface, true)) {
            conn.close()
            throw IOException(tr("Máy in USB {0} đang bận", id))
        }
        return UsbLink(conn, iface, bulk(iface, UsbConstants.USB_DIR_OUT)!!, bulk(iface, UsbConstants.USB_DIR_IN))
    }
}
