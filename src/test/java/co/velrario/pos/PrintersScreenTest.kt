package co.velrario.pos

import android.app.Application
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import co.velrario.pos.stub.BackendStub
import co.velrario.pos.stub.Seed
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The Printers tab on MainActivity with the backend stand-in; the LAN printer is a socket on 127.0.0.1 that keeps
 * what each connection sends, and its address is typed.
 */
@RunWith(RobolectricTestRunner::class)
class PrintersScreenTest {
    companion object {
        val port = ServerSocket(0).use { it.localPort }.also { System.setProperty("velrario.api", "http://127.0.0.1:$it") }
    }

    @get:Rule val compose = createEmptyComposeRule()
    private val server = BackendStub.start(port)
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A second local socket plays the printer, and its port is what the tests type as the
     * printer's address.
     */
    private val lan = ServerSocket(0)
    private val address = "127.0.0.1:${lan.localPort}"
    /**
     * A copy-on-write list, because the listener thread appends to it while the test thread reads
     * it.
     */
    private val received = CopyOnWriteArrayList<String>()
    private var service: ServiceController<PrintHostService>? = null
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun launch() {
        // Cleared so the screen starts with no host status.
        PrintHostBus.status.value = null
        thread(isDaemon = true) {
            // Once @After closes the socket, accept throws, runCatching swallows it and the loop
            // sees isClosed and ends. readBytes reads until the sender closes the connection, so
            // each print is recorded whole. ISO-8859-1 maps every byte to one character, so no
            // byte is lost.
            while (!lan.isClosed) runCatching {
                lan.accept().use { received += String(it.getInputStream().readBytes(), Charsets.ISO_8859_1) }
            }
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.settle(1_500)
        // Sign-in is part of the setup, so every test starts on the signed-in sale screen.
        step("type Email ${Seed.MANAGER_EMAIL}", "type Password ${Seed.MANAGER_PASSWORD}", "tap Sign in")
    }

    @After fun stop() {
        service?.destroy()
        scenario.close()
        lan.close()
        server.stop()
    }

    private fun step(vararg steps: String) = steps.forEach { compose.take(it, scenario); compose.settle(800) }
    private fun printers() = step("tap More", "tap Printers")
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Polls in 200 ms settles for up to 20 s of real time. The failure names what never arrived.
     */
    private fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "no $what" }
            compose.settle(200)
        }
    }
    /** Taps the last of the buttons with [text]: the one in the sheet, or the kitchen printer's (the built-in's comes first). */
    private fun tapLast(text: String) {
        compose.onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()
        compose.settle(800)
    }
    /**
     * Fetches the activity's own view model on every read, so the test acts on the same instance
     * the screen shows. onActivity runs the block before returning, so model is always set.
     */
    private val vm: PosViewModel get() {
        lateinit var model: PosViewModel
        scenario.onActivity { model = ViewModelProvider(it)[PosViewModel::class.java] }
        return model
    }
    private fun switch(text: String) = compose.onNode(hasText(text) and isToggleable())

    /** Starts PrintHostService as the switch asked the system to. */
    private fun startHostService() {
        // Takes the intent the app passed when it asked to start a service, and checks that it
        // names PrintHostService.
        val intent = shadowOf(app).nextStartedService
        assertEquals(PrintHostService::class.java.name, intent.component?.className)
        // Creates the service and starts it as the system would, then settles so its first work
        // can run.
        service = Robolectric.buildService(PrintHostService::class.java, intent).create().startCommand(0, 1)
        compose.settle(2_000)
    }

    /** What the admin does on the backend under the manager's token. */
    private fun admin(path: String, body: String? = null): String {
        val c = URL("${server.baseUrl}$path").openConnection() as HttpURLConnection
        // Uses the token the app stored at sign-in, so the calls run as the manager.
        c.setRequestProperty("Authorization", "Bearer ${platformTokenStore().load()}")
        if (body != null) {
            // A body makes the call a JSON POST; otherwise it is a plain GET.
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // Reading the stream throws on an error status, which fails the test.
        return c.inputStream.use { String(it.readBytes()) }
    }

    @Test fun theBuiltInPrinterIsCheckedAndItsTestPrintSaysThereIsNone() {
        printers()
        // Robolectric is not a Sunmi device, so detection finds no printer and the test print
        // reports an error.
        step("tap Check again", "tap Test print")
        assertTrue(shown("No built-in printer (the app prints only on Sunmi devices with a printer)"))
        assertTrue(shown("Print error: Không tìm thấy máy in Sunmi trên máy này"))
    }

    @Test fun theAutomaticReceiptSwitchIsSavedForTheBranch() {
        printers()
        // The switch starts on, so one tap turns it off. The server read below confirms that the
        // new value was stored for the branch.
        step("tap Print the receipt after payment")
        switch("Print the receipt after payment").assertIsOff()
        assertEquals(false, runBlocking { vm.api.posSettings() }!!.autoPrintReceipt)
    }

    @Test fun aPrintHostCodeActivatesThisDeviceAndTurnsItsHostOn() {
        printers()
        step("tap Activate with a code", "type \"Activation code\" ${Seed.PRINT_HOST_CODE}", "tap Activate")
        assertTrue(shown("Activated with a code (Print host"))
        switch("Print host (kitchen tickets)").assertIsOn()
        // Activation also turns the host flag on in the platform store.
        assertEquals("1", platformStore().get("print_host"))
    }

    @Test fun deactivatingUnpairsThisDevice() {
        printers()
        // Deactivating clears the stored device id and shows the not-activated note.
        step("tap Activate with a code", "type \"Activation code\" ${Seed.PRINT_HOST_CODE}", "tap Activate", "tap Deactivate")
        assertTrue(shown("Not activated: it prints only while someone is signed in."))
        assertNull(platformStore().get("print_host_device_id"))
    }

    @Test fun aShortCodeTheDisplaysCodeAndAnAddressThatDoesNotParseAreRefused() {
        printers()
        step("tap Activate with a code", "type \"Activation code\" KITCH")
        // Five characters are too short to enable Activate.
        compose.onNode(hasText("Activate") and hasClickAction()).assertIsNotEnabled()
        // The field is replaced, not typed into, because take's `type` adds to the text already in
        // the field. A display's code has the right form, but the backend refuses it for this kind
        // of device.
        compose.onNode(hasSetTextAction() and hasText("Activation code")).performTextReplacement(Seed.DISPLAY_CODE)
        step("tap Activate")
        assertTrue(shown("This code is for another kind of device"))
        assertNull(platformStore().get("print_host_device_id"))
        step("tap Cancel", "tap + Add kitchen printer", "tap LAN / Wi-Fi", "type \"Or type the printer IP\" 127.0.0.1:99999")
        tapLast("Test print")
        // 99999 is above the highest TCP port, 65535, and the message shown is the one Java raises
        // for it.
        assertTrue(shown("port out of range:99999"))
    }

    @Test fun aLanPrinterIsAddedByItsTypedAddressAfterItsRulerPrint() {
        printers()
        step("tap + Add kitchen printer", "tap LAN / Wi-Fi", "type \"Or type the printer IP\" $address", "tap Use")
        // The local socket never answers a model query, so the sheet reports that the printer does
        // not tell its model.
        until("the model answer") { shown("The printer does not tell its model.") }
        step("tap Print the paper ruler")
        // Waits until some connection's bytes contain the ruler for 48 columns; only then is the
        // width chosen and the printer saved.
        until("the ruler") { received.any { rulerLine(48) in it } }
        step("tap 58 mm", "tap Save printer")
        assertTrue(shown("Kitchen printer $address saved"))
        assertTrue(shown("LAN / Wi-Fi $address · 58 mm"))
    }

    @Test fun aPrintersIpIsChangedAndItsTestPrintReachesTheNewAddress() {
        printers()
        // Points the existing kitchen printer at the local socket, so its test ticket lands in
        // received.
        step("tap Change IP", "type \"Or type the printer IP\" $address", "tap Use")
        assertTrue(shown("LAN / Wi-Fi $address"))
        tapLast("Test print")
        until("the test ticket") { received.any { "Kitchen printer test" in it } }
        assertTrue(shown("Test page sent to $address"))
    }

    @Test fun aPrinterIsRemovedOnceConfirmed() {
        printers()
        // Remove only asks for confirmation; Clear is what actually deletes the printer.
        step("tap Remove", "tap Clear")
        assertTrue(shown("Printer removed"))
        assertTrue(shown("No kitchen printer yet."))
    }

    @Test fun withBluetoothOffTheBluetoothSheetSaysSo() {
        printers()
        // The user allows "Nearby devices" in the system's dialog.
        shadowOf(app).grantPermissions(*BLUETOOTH_PERMISSIONS)
        step("tap + Add kitchen printer", "tap Bluetooth")
        assertTrue(shown("The till's Bluetooth is off. Turn it on and search again."))
    }

    @Test fun withoutAUsbPrinterTheUsbSheetSaysSo() {
        printers()
        step("tap + Add kitchen printer", "tap USB")
        assertTrue(shown("No USB printer found."))
    }

    @Test fun theSwitchRunsThePrintHostWhichPrintsAQueuedKitchenTicketOnTheLanPrinter() {
        printers()
        step("tap Change IP", "type \"Or type the printer IP\" $address", "tap Use")
        // Creates the order through the view model, after the printer is moved to the local
        // socket, so its kitchen ticket is queued for the host to print.
        vm.apply { tapProduct(state.value.menu!!.products.first { it.id == "p4" }); setOrderType(OrderType.TAKEAWAY); createOrder() }
        compose.settle(1_500)
        step("tap Print host (kitchen tickets)")
        startHostService()
        // Waits for a ticket line with a quantity, then for the host's count to reach the screen.
        until("the kitchen ticket") { received.any { "1 x " in it } }
        until("the count on screen") { shown("Printed 1 tickets · errors 0") }
    }

    @Test fun theAdminActivatesTheRunningPrintHostRemotely() {
        printers()
        step("tap Print host (kitchen tickets)")
        startHostService()
        // The admin posts an ACTIVATE command. The running host picks it up and stores a device
        // id.
        admin("/print-setup/commands", """{"type":"ACTIVATE"}""")
        until("the activation") { shown("Activated with a code") }
        assertTrue(platformStore().get("print_host_device_id") != null)
    }

    @Test fun theRunningPrintHostAnswersTheAdminsScanCommand() {
        printers()
        step("tap Print host (kitchen tickets)")
        startHostService()
        // Takes the new command's id from the JSON reply, then polls that command until its record
        // contains this device's host id.
        val id = Regex("\"id\":\"([^\"]+)\"").find(admin("/print-setup/commands", """{"type":"SCAN"}"""))!!.groupValues[1]
        until("the scan result") { admin("/print-setup/commands/$id").contains(printHostId(platformStore())) }
    }
}
