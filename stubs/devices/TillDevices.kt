// Stand-ins for the till's devices, which can't be had here, for the start (AppStart.kt) only: the Sunmi built-in
// printer's AIDL service, one paired Bluetooth printer, one USB printer on a USB-serial bridge, a customer display
// (a presentation display) and the user who taps Allow on the system's permission prompts. Each printer appends the
// ESC/POS bytes it takes to its own file in the folder given to install(), and reads back nothing.
package co.velrario.pos.stub

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.view.Display
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import co.velrario.pos.AttachedPrinter
import co.velrario.pos.BluetoothListing
import co.velrario.pos.BluetoothPort
import co.velrario.pos.BluetoothState
import co.velrario.pos.PrinterLink
import co.velrario.pos.PrinterRoute
import co.velrario.pos.PrinterTransports
import co.velrario.pos.UsbPort
import co.velrario.pos.hasBluetoothConnect
import co.velrario.pos.usbPrinterId
import java.io.File
import java.io.IOException
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager
import woyou.aidlservice.jiuiv5.ICallback
import woyou.aidlservice.jiuiv5.IWoyouService

object TillDevices {
    private const val SUNMI = "woyou.aidlservice.jiuiv5"
    const val BLUETOOTH_MAC = "66:22:B3:0C:41:7E"
    val USB_ID = usbPrinterId(0x1A86, 0x7523)

    /** Installs every device; call before MainActivity is launched. [dir] is emptied and takes the printed bytes. */
    fun install(app: Application, dir: File) {
        dir.deleteRecursively()
        dir.mkdirs()
        // The built-in printer: the vendor's service package is installed and binds to a printer that takes raw bytes.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = SUNMI })
        val builtIn = File(dir, "built-in.prn")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent().setPackage(SUNMI).setAction("$SUNMI.IWoyouService"),
            ComponentName(SUNMI, "$SUNMI.PrinterService"),
            object : IWoyouService.Stub() {
                override fun sendRAWData(data: ByteArray, callback: ICallback) {
                    builtIn.appendBytes(data)
                    callback.onRunResult(true)
                }
            },
        )
        PrinterTransports.bluetooth = object : BluetoothPort {
            override fun listing() =
                if (!hasBluetoothConnect(app)) BluetoothListing(BluetoothState.NO_PERMISSION)
                else BluetoothListing(BluetoothState.READY, listOf(
                    AttachedPrinter(PrinterRoute.Bluetooth(BLUETOOTH_MAC), BLUETOOTH_MAC, "XP-58 Printer", looksLikePrinter = true)))

            override fun open(mac: String): PrinterLink =
                if (mac.equals(BLUETOOTH_MAC, ignoreCase = true)) FileLink(File(dir, "bluetooth.prn"))
                else throw IOException("Bluetooth printer $mac is not paired")
        }
        PrinterTransports.usb = object : UsbPort {
            private var granted = false
            override fun list() = listOf(AttachedPrinter(PrinterRoute.Usb(USB_ID), USB_ID, "USB-Serial CH340"))
            override fun hasPermission(id: String) = granted && id == USB_ID
            override suspend fun requestPermission(id: String): Boolean {
                granted = granted || id == USB_ID
                return hasPermission(id)
            }

            override fun open(id: String): PrinterLink? =
                if (hasPermission(id)) FileLink(File(dir, "usb.prn")) else null
        }
        // The customer display: an external display flagged for presentations.
        val display = ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL)
        shadowOf(app.getSystemService(DisplayManager::class.java)!!.getDisplay(display)).setFlags(Display.FLAG_PRESENTATION)
    }

    /** The user's part at the system's permission prompt: on each open screen, taps Allow on a prompt not answered yet. */
    fun answerPrompts(app: Application) {
        ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).forEach { activity ->
            val asked = shadowOf(activity).lastRequestedPermission ?: return@forEach
            if (asked.requestedPermissions.all { app.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) return@forEach
            shadowOf(app).grantPermissions(*asked.requestedPermissions)
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
    }

    /** A printer that takes bytes and answers nothing. */
    private class FileLink(private val file: File) : PrinterLink {
        override fun write(bytes: ByteArray) = file.appendBytes(bytes)
        override fun read(timeoutMs: Int) = ByteArray(0)
        override fun close() {}
    }
}
