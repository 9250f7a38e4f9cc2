/*
 * Lists the paired Bluetooth devices as printer choices and opens an RFCOMM serial link to one of
 * them by MAC address. Both listing() and open() check the same things in the same order: that an
 * adapter exists, that connect permission is granted, and that Bluetooth is on. open() then finds
 * the bonded device, cancels discovery and tries three socket factories in turn. Each attempt gets
 * a 4-second connect guarded by connectWithTimeout, and the first socket that connects is wrapped
 * in a BluetoothLink.
 */
package co.velrario.pos

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import java.io.IOException

/**
 * The Kitchen printer over **Bluetooth RFCOMM SPP**.
 *
 * Opens a serial socket to the paired device at its Serial-Port-Profile UUID. Two permissions gate
 * it — `BLUETOOTH_CONNECT` for the paired-devices list, and `BLUETOOTH_SCAN` to cancel a running
 * discovery.
 */
internal object AndroidBluetoothPort : BluetoothPort {

    /**
     * Yields null when the system service is not a BluetoothManager, which both callers report as
     * no Bluetooth.
     */
    private fun adapter(): BluetoothAdapter? =
        (appContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    override fun listing(): BluetoothListing {
        val bt = adapter() ?: return BluetoothListing(BluetoothState.UNSUPPORTED)
        if (!hasBluetoothConnect()) return BluetoothListing(BluetoothState.NO_PERMISSION)
        if (!bt.isEnabled) return BluetoothListing(BluetoothState.OFF)

        // A null bonded set counts as empty, so the state is still READY, just with no devices.
        val bonded = bt.bondedDevices ?: emptySet()
        // A device looks like a printer if its major class is IMAGING or its name matches
        // PRINTER_NAME. Printer-like devices sort first, then by name, so an imaging device named
        // "Zeta" comes before a phone named "Alpha".
        val devices = bonded.map { d ->
            val looksLikePrinter = d.bluetoothClass?.majorDeviceClass == BluetoothClass.Device.Major.IMAGING ||
                PRINTER_NAME.containsMatchIn(d.name ?: "")
            // The address is uppercased so routes compare the same whatever case the platform
            // reports; open() matches addresses ignoring case anyway.
            AttachedPrinter(
                route = PrinterRoute.Bluetooth(d.address.uppercase()),
                address = d.address.uppercase(),
                name = d.name ?: d.address,
                looksLikePrinter = looksLikePrinter,
            )
        }.sortedWith(compareByDescending<AttachedPrinter> { it.looksLikePrinter }.thenBy { it.name })
        return BluetoothListing(BluetoothState.READY, devices)
    }

    @Throws(IOException::class)
    override fun open(mac: String): PrinterLink {
        val bt = adapter() ?: throw PrinterUnavailableException(tr("Máy này không có Bluetooth"))
        if (!hasBluetoothConnect()) {
            throw PrinterUnavailableException(
                tr("Velrario chưa được phép dùng Bluetooth — mở Velrario → Máy in bếp và cho phép")
            )
        }
        if (!bt.isEnabled) {
            throw PrinterUnavailableException(
                tr("Bluetooth của máy POS đang tắt — bật Bluetooth để in ra máy in {0}", mac)
            )
        }
        val device = (bt.bondedDevices ?: emptySet())
            .firstOrNull { it.address.equals(mac, ignoreCase = true) }
            ?: throw PrinterUnavailableException(
                tr("Máy in Bluetooth {0} chưa được ghép đôi với máy POS này — ghép đôi trong Cài đặt Android", mac)
            )

        // Discovery is cancelled only when scan permission is held, and any error from the cancel
        // is ignored.
        if (hasBluetoothScan()) runCatching { bt.cancelDiscovery() }

        // Socket factories tried in order: the SPP-record socket (plain, then insecure), then the
        // reflective RFCOMM socket on channel 1.
        val factories: List<(BluetoothDevice) -> BluetoothSocket> = listOf(
            { it.createRfcommSocketToServiceRecord(SPP_UUID) },
            { it.createInsecureRfcommSocketToServiceRecord(SPP_UUID) },
            @Suppress("DiscouragedPrivateApi")
            { d -> d.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType).invoke(d, 1) as BluetoothSocket },
        )
        var lastFailure: Exception? = null
        for (factory in factories) {
            // A factory that throws is skipped, and its error is kept as the latest cause.
            val socket = runCatching { factory(device) }.getOrElse { lastFailure = it as? Exception; null } ?: continue
            try {
                connectWithTimeout(socket, 4000L)
                return BluetoothLink(socket)
            } catch (e: IOException) {
                lastFailure = e
                // The failed socket is closed before the next factory creates another one.
                runCatching { socket.close() }
            }
        }
        // With no device name, the trimmed label is just the MAC, for example "AA:BB:CC:DD:EE:FF".
        throw IOException(
            tr("Máy in Bluetooth {0} không trả lời — kiểm tra máy in đã bật và ở gần", "${device.name ?: ""} $mac".trim()),
            lastFailure,
        )
    }

    // A daemon thread closes the socket if connect() has not returned within timeoutMs.
    private fun connectWithTimeout(socket: BluetoothSocket, timeoutMs: Long) {
        // After timeoutMs the helper thread closes the socket, which makes the blocking connect()
        // throw an IOException that open() treats as a failed factory.
        val killer = Thread {
            try {
                Thread.sleep(timeoutMs)
                runCatching { socket.close() }
            } catch (_: InterruptedException) {}
        }.apply { isDaemon = true; start() }

        try {
            socket.connect()
        } finally {
            // Interrupting the sleeping thread stops it from later closing a socket that connected
            // in time.
            killer.interrupt()
        }
    }
}
