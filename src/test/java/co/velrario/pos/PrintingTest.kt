/*
 * Drives kitchen and test printing end to end under Robolectric. A backend started per test
 * answers the API, a loopback ServerSocket plays the LAN printer, and a StandardTestDispatcher
 * installed as Main runs the view model and print host on a clock the tests step by hand. Most
 * tests sign in through PosViewModel and queue a ticket with queueTicketFor. They then run the
 * host either as PrintHostService (startHostService) or in process (inProcessHost), and read the
 * bytes the printer socket receives with nextTicket. start must run before any view-model call,
 * because it sets Main, appContext and the store the view model is built on.
 */
package co.velrario.pos

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.RemoteException
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import co.velrario.pos.data.ApiClient
import co.velrario.pos.stub.BackendStub
import co.velrario.pos.stub.Seed
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import woyou.aidlservice.jiuiv5.ICallback
import woyou.aidlservice.jiuiv5.IWoyouService

/**
 * Kitchen printing: the print host (as PrintHostService and PosViewModel build it) takes queued tickets from the
 * backend stand-in and sends ESC/POS to a LAN printer, here a plain TCP server socket on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class PrintingTest {
    /**
     * Binding port 0 and closing the socket reserves a free port. It is published as the
     * velrario.api system property once, when the class loads, so every test instance's ApiClient
     * and BackendStub agree on one base URL.
     */
    companion object {
        val port = ServerSocket(0).use { it.localPort }.also { System.setProperty("velrario.api", "http://127.0.0.1:$it") }
    }

    /**
     * Installed as Dispatchers.Main in start. Its virtual clock moves only when until or a test
     * advances it, so delays in the view model and print host pass in controlled steps rather than
     * in real time.
     */
    private val main = StandardTestDispatcher()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A new backend for each test instance on the class-wide port. stop shuts it down so the next
     * instance can bind the same port.
     */
    private val backend = BackendStub.start(port)
    /**
     * Each accept in nextTicket takes one printer connection. The 15 s timeout turns a ticket that
     * never arrives into a SocketTimeoutException rather than a hang.
     */
    private val lan = ServerSocket(0).apply { soTimeout = 15_000 }
    /**
     * A PushHost that reports push off, has no token and refuses permission. Its deviceName is
     * also the name given to the in-process host.
     */
    private val push = object : PushHost {
        override val enabled = false
        override val deviceName = "Kasa 1"
        override val platform = "android"
        override suspend fun token(): String? = null
        override suspend fun askPermission() = false
    }
    private lateinit var store: KeyValueStore
    private lateinit var vm: PosViewModel
    /**
     * Set only by startHostService and null in tests that run the host in process, hence the
     * null-safe destroy in stop.
     */
    private var service: ServiceController<PrintHostService>? = null

    /**
     * Main and appContext are set before the store and view model are created. The shared
     * PrintHostBus status is cleared so that a status left by an earlier test cannot satisfy an
     * until check here.
     */
    @Before fun start() {
        Dispatchers.setMain(main)
        appContext = app
        PrintHostBus.status.value = null
        store = platformStore()
        vm = PosViewModel(store, ApiClient(StoreTokenStore(store)), platformPrinter(), push, null, UpdateRoute.None) { null }
    }

    @After fun stop() {
        service?.destroy()
        vm.viewModelScope.cancel()
        Dispatchers.resetMain()
        lan.close()
        backend.stop()
    }

    /** Runs the main dispatcher, its clock 100 ms a step, until [done] holds. */
    private fun until(done: () -> Boolean) {
        // The budget is wall-clock time, not virtual time. The sleep below gives work running on
        // other threads a chance to progress between steps.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            // The failure message carries the last print-host status, which shows how far the host
            // got before the wait gave up.
            check(System.currentTimeMillis() < end) { "timed out at ${PrintHostBus.status.value}" }
            // Each pass moves virtual time 100 ms and runs whatever fell due. A 10 s cycle
            // therefore takes 100 passes, about 0.5 s of real time at the 5 ms sleep.
            main.scheduler.advanceTimeBy(100)
            main.scheduler.runCurrent()
            Thread.sleep(5)
        }
    }

    /** Signs the manager in, points the kitchen printer at [address] and sends a takeaway order to the kitchen. */
    private fun queueTicketFor(address: String): String {
        vm.signIn(Seed.MANAGER_EMAIL, Seed.MANAGER_PASSWORD)
        // The later steps read branchId and the menu, so this waits until the POS screen has both
        // and no call is in flight.
        until { vm.state.value.let { it.screen == Screen.Pos && !it.busy && it.branchId != null && it.shiftLoaded } }
        // The empty callback ignores the result; the next wait confirms the change through state
        // instead, as the single kitchen printer's address.
        vm.changePrinterAddress("pr1", address) {}
        until { vm.state.value.kitchenPrinters?.single()?.address == address && !vm.state.value.busy }
        // Product p4 becomes the order's single line, which the printing tests later find on the
        // ticket. Takeaway needs no table, so createOrder is not held back.
        vm.tapProduct(vm.state.value.menu!!.products.first { it.id == "p4" })
        vm.setOrderType(OrderType.TAKEAWAY)
        vm.createOrder()
        until { vm.state.value.let { it.done != null && !it.busy } }
        // Returns the new order's id, used to read the order back or to reprint it.
        return vm.state.value.done!!.orderId
    }

    /** The print host as the view model builds it for the in-process run, on the test clock. */
    private fun inProcessHost(onStatus: (PrintHostStatus) -> Unit) = KitchenPrintHost(
        vm.api, platformPrinter(), { vm.state.value.branchId }, { vm.state.value.documentLocale }, onStatus,
        null, { printHostId(store) }, { push.deviceName },
    ).also { it.start(CoroutineScope(main)) }

    /** Starts PrintHostService as the view model asked the system to. */
    private fun startHostService() {
        // Robolectric records the start request from setPrintHost or activatePrintHost instead of
        // running the service. The test therefore takes that Intent and builds the service itself.
        val intent = shadowOf(app).nextStartedService
        assertEquals(PrintHostService::class.java.name, intent.component?.className)
        // create then startCommand (flags 0, start id 1) runs onCreate and onStartCommand as the
        // system would.
        service = Robolectric.buildService(PrintHostService::class.java, intent).create().startCommand(0, 1)
    }

    /** The bytes the LAN printer gets on its next connection. */
    private fun nextTicket(): String = lan.accept().use { String(it.getInputStream().readBytes(), Charsets.ISO_8859_1) }

    @Test fun printHostServicePrintsAQueuedKitchenTicketOnTheLanPrinter() {
        val orderId = queueTicketFor("127.0.0.1:${lan.localPort}")
        // Makes this device the print host. It records the hosted branch in the store and asks the
        // system to start PrintHostService.
        vm.setPrintHost(true)
        assertEquals("b1", store.get("print_host_branch"))
        startHostService()

        val ticket = nextTicket()
        val order = runBlocking { vm.api.order(orderId) }
        // The expected header uses the order as read back from the backend, not hard-coded values.
        assertTrue(ticket, ticket.contains("${order.publicId} - POS"))
        assertTrue(ticket, ticket.contains("1 x ${order.items.single().title}\n"))
        assertTrue(ticket.endsWith("\u001dVB\u0000")) // the printer has a cutter: GS V B 0
        // Once printed reaches 1 the job has been handled, and the queue read next must be empty.
        until { PrintHostBus.status.value?.printed == 1 }
        assertTrue(runBlocking { vm.api.hostPrintJobs("b1") }.isEmpty())
        // The service's notification text follows the printed count.
        val note = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(4711)
        assertEquals("Printed 1 tickets", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test fun aKitchenReprintWakesTheHostOverRealtimeAndIsMarkedAsAReprint() {
        val orderId = queueTicketFor("127.0.0.1:${lan.localPort}")
        vm.setPrintHost(true)
        startHostService()
        // The first print is a plain ticket without the reprint marker.
        assertFalse(nextTicket().contains("DOTISK"))
        vm.reprintKitchen(orderId)
        // Waiting for the view model's notice ensures the backend already holds the repeated job.
        until { vm.state.value.notice == "Kitchen tickets sent again" }
        // Realtime is up, so the next safety poll is 60 s away: only the print-job event brings this ticket now.
        assertTrue(nextTicket().contains("*** DOTISK ***"))
    }

    @Test fun anActivatedPrintHostDeviceTakesOverThePrintersAndPrintsUnderItsOwnToken() {
        queueTicketFor("127.0.0.1:${lan.localPort}")
        // Activation by code gives this device its own host identity, stored under print_host,
        // instead of printing on the manager's session.
        vm.activatePrintHost(Seed.PRINT_HOST_CODE) {}
        until { vm.state.value.printHostDeviceId != null && !vm.state.value.busy }
        assertEquals("1", store.get("print_host"))
        startHostService()
        assertTrue(nextTicket().contains("1 x "))
        until { PrintHostBus.status.value?.printed == 1 }
    }

    @Test fun anUnreachablePrinterFailsTheJobWhichIsReportedAndQueuedAgain() {
        // Binding port 0 and closing it yields a port with nothing listening, so the connect is
        // refused.
        val closed = ServerSocket(0).use { it.localPort }
        queueTicketFor("127.0.0.1:$closed")
        // Captures the queued job before the host runs, to compare its id after the failure.
        val queued = runBlocking { vm.api.hostPrintJobs("b1") }.single()
        val statuses = mutableListOf<PrintHostStatus>()
        // The in-process host reports each status into the list; no service is started in this
        // test.
        inProcessHost { statuses += it }
        until { statuses.any { it.failed == 1 } }
        // A failed job is not counted as printed.
        assertEquals(0, statuses.last().printed)
        // The error starts with the printer's name, then the socket's error text.
        assertTrue(statuses.last().lastError!!, statuses.last().lastError!!.startsWith("Kuchyně: Connection refused"))
        // The FAILED ack puts the job back in the queue for the next cycle, 10 s later.
        assertEquals(queued.id, runBlocking { vm.api.hostPrintJobs("b1") }.single().id)
    }

    @Test fun aJobForAPrinterWithoutAddressNeedsTheBuiltInPrinterAndFailsWithoutIt() {
        // An empty address leaves only the built-in printer, which Robolectric lacks, so the job
        // fails with the hint to set an address.
        queueTicketFor("")
        val statuses = mutableListOf<PrintHostStatus>()
        inProcessHost { statuses += it }
        until { statuses.any { it.failed == 1 } }
        assertEquals("Kuchyně: No printer: give it an IP address in Admin → Printers", statuses.last().lastError)
    }

    @Test fun aDeviceHostIsRevokedAtTheSixthRefusalInARow() {
        val reports = mutableListOf<PrintHostStatus>()
        var reportsAtRevoke = -1
        // Built directly rather than through the view model. Its token store always returns the
        // fixed string revoked, the branch is b1, and device = true makes refusals count toward
        // revocation. onRevoked records the report count only the first time it fires.
        val host = KitchenPrintHost(
            ApiClient(DeviceTokenStore { "revoked" }, deviceScreen = "Device"), platformPrinter(), { "b1" }, { "cs" },
            { reports += it }, device = true, onRevoked = { if (reportsAtRevoke < 0) reportsAtRevoke = reports.size },
        )
        host.start(CoroutineScope(main))
        until { reportsAtRevoke >= 0 }
        // Stops the host's loop once the count is taken.
        host.stop()
        // Five refused cycles were reported before the sixth refusal revoked the device.
        assertEquals(5, reportsAtRevoke)
    }

    @Test fun aLanTestPrintSendsCzechLettersInCp852AndAClosedPortShowsTheError() {
        val address = "127.0.0.1:${lan.localPort}"
        vm.testNetworkPrinter(address)
        // Starts the test print on the main dispatcher before nextTicket blocks this thread
        // waiting for the connection.
        main.scheduler.runCurrent()
        assertTrue(nextTicket().contains("+ ABC \u009f\u00e7\u00fd\n")) // "čšř" in CP852
        until { vm.state.value.notice == "Test page sent to $address" }
        // A port nothing listens on, so the same call ends in an error rather than a notice.
        val closed = "127.0.0.1:${ServerSocket(0).use { it.localPort }}"
        vm.testNetworkPrinter(closed)
        until { vm.state.value.error != null }
        assertTrue(vm.state.value.error!!, vm.state.value.error!!.contains("Connection refused"))
    }

    /**
     * Robolectric has no built-in printer service, so the test print ends in this error.
     */
    @Test fun aTestPrintWithoutTheSunmiServiceSaysThereIsNoBuiltInPrinter() {
        vm.testPrint()
        until { vm.state.value.error != null }
        assertEquals("Print error: Không tìm thấy máy in Sunmi trên máy này", vm.state.value.error)
    }

    @Test fun aBuiltInPrintThatFailedToSendDoesNotStopTheNextOne() {
        val sunmi = "woyou.aidlservice.jiuiv5"
        var sends = 0
        // Installing the package and binding its action to the stub below makes the built-in
        // printer service reachable under Robolectric.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = sunmi })
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent().setPackage(sunmi).setAction("$sunmi.IWoyouService"),
            ComponentName(sunmi, "$sunmi.PrinterService"),
            object : IWoyouService.Stub() {
                // Only the second send is taken; the third fails too, so no binding outlives this test.
                override fun sendRAWData(data: ByteArray, callback: ICallback) {
                    if (++sends != 2) throw RemoteException("Out of paper")
                    callback.onRunResult(true)
                }
            },
        )
        // Three prints in a row, each from a cleared error, so each entry is that print's own
        // result.
        val errors = List(3) {
            vm.dismissError()
            val print = vm.testPrint()
            // Idling the main looper delivers the service binding and its callbacks. The loop ends
            // once the value testPrint returned has completed.
            until { shadowOf(Looper.getMainLooper()).idle(); print.isCompleted }
            vm.state.value.error
        }
        val failed = "Print error: Không gửi được lệnh in: Out of paper"
        // The second print succeeds after a failed first one, so a failed send leaves the printer
        // usable.
        assertEquals(listOf(failed, null, failed), errors)
    }

    @Test fun probeFindsAListeningPrinterPortAndNotAClosedOne() = runBlocking {
        val closed = ServerSocket(0).use { it.localPort }
        // probePrinter is true only when something accepts a connection on the port.
        assertTrue(probePrinter("127.0.0.1", lan.localPort))
        assertFalse(probePrinter("127.0.0.1", closed))
    }

    @Test fun aReceiptIsEmailedToTheAddressTheServerUsedAndABadAddressShowsWhy() {
        val orderId = queueTicketFor("127.0.0.1:${lan.localPort}")
        val answers = mutableListOf<Pair<String?, String?>>()
        // The spaces around the address are gone in the reply, which gives back the address the
        // server used or an error, never both here.
        vm.emailReceipt(orderId, " host@example.com ") { to, error -> answers += to to error }
        until { answers.size == 1 }
        // A value without a domain gets no address back, only the error.
        vm.emailReceipt(orderId, "host") { to, error -> answers += to to error }
        until { answers.size == 2 }
        assertEquals(listOf("host@example.com" to null, null to "Bad e-mail address"), answers)
    }
}
