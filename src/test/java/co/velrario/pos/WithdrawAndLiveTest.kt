/*
 * Tests cash withdrawal requests and approvals, loading change into the cash machine,
 * notifications, push and realtime updates, partly on MainActivity and partly on a PosViewModel
 * built by hand with an in-memory store, a printer that reports none and a disabled push host.
 * cashierAsks signs in a second client as the cashier and creates requests as another till would.
 * UI tests run the main looper with live so timed work in the view model happens; view-model tests
 * spin with until, idling the looper in 100 ms steps for up to 15 s of wall time. Each hand-built
 * PosViewModel is kept in models so stop can cancel it.
 */
package co.velrario.pos

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.CashDepositDto
import co.velrario.pos.data.CreateCashWithdrawalBody
import co.velrario.pos.data.NotificationDto
import co.velrario.pos.data.NotificationI18nDto
import co.velrario.pos.stub.BackendStub
import co.velrario.pos.stub.Seed
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Cash withdrawals, change loading, notifications, push and realtime: on MainActivity, or PosViewModel, on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class WithdrawAndLiveTest {
    companion object {
        val port = ServerSocket(0).use { it.localPort }.also { System.setProperty("velrario.api", "http://127.0.0.1:$it") }
    }

    @get:Rule val compose = createEmptyComposeRule()
    /**
     * server.baseUrl is used for the clients here instead of building the address from the port.
     */
    private val server = BackendStub.start(port)
    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * Hand-built view models belong to no activity, so nothing else clears them; stop cancels
     * their scopes.
     */
    private val models = mutableListOf<PosViewModel>()

    @After fun stop() {
        scenario?.close()
        // Their scopes are cancelled before the server stops, so their running loops end while it
        // still answers.
        models.forEach { it.viewModelScope.cancel() }
        server.stop()
    }

    /**
     * Each call returns a new empty map; till shares one map between the view model and its
     * client's token store.
     */
    private fun memory() = object : KeyValueStore {
        val values = mutableMapOf<String, String>()
        override fun get(key: String) = values[key]
        override fun put(key: String, value: String?) { if (value == null) values.remove(key) else values[key] = value }
    }

    private fun api() = ApiClient(StoreTokenStore(memory()), baseUrl = server.baseUrl)

    /** The cashier, on another till, asks for [amount] CZK; returns the request's id. */
    private fun cashierAsks(amount: Int, reason: String = "PAYROLL", note: String? = null): String = runBlocking {
        val cashier = api()
        cashier.signIn(Seed.CASHIER_EMAIL, Seed.CASHIER_PASSWORD)
        cashier.createWithdrawal(CreateCashWithdrawalBody("cm1", amount, reason, note))
        cashier.myWithdrawals().first().id
    }

    // ---- on MainActivity ----

    private fun launch(intent: Intent? = null) {
        // With an intent, that intent is launched as given, so its extras reach the activity.
        scenario = if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)
        compose.settle(1_500)
    }

    private fun step(vararg steps: String) = steps.forEach { compose.take(it, scenario!!); compose.settle(800) }
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun signIn() = step("type Email ${Seed.MANAGER_EMAIL}", "type Password ${Seed.MANAGER_PASSWORD}", "tap Sign in")
    /**
     * Launches, signs in as the manager and opens the Withdraw cash tab from More.
     */
    private fun withdrawTab() { launch(); signIn(); step("tap More", "tap Withdraw cash") }

    /** Lets the main looper's clock run too (the view model's delays: live batching, socket signals). */
    private fun live(seconds: Int) = repeat(seconds * 3) {
        // Three 300 ms looper steps per requested second, each followed by a 100 ms compose
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        compose.settle(100)
    }

    @Test
    fun askForAWithdrawal() {
        withdrawTab()
        assertTrue(shown("No requests waiting."))
        // The label contains spaces, so it is quoted inside the command string.
        step("tap Request a withdrawal", "type \"Amount (CZK)\" 500", "tap Send request")
        assertTrue(shown("Waiting for the owner's approval"))
        assertTrue(shown("To approve (1)"))
        // The requester's name and the reason come from seed data; the reason code PAYROLL is
        // shown as Payroll.
        assertTrue(shown("Marta Nováková · Payroll"))
    }

    @Test
    fun approveAPendingWithdrawalIssuesItsCode() {
        cashierAsks(700)
        withdrawTab()
        step("tap Approve", "type PIN ${Seed.MANAGER_PIN}", "tap Approve — issue a code")
        assertTrue(shown("Withdrawal code"))
        assertTrue(shown("No requests waiting."))
    }

    @Test
    fun loadChangeIntoTheMachineStartsAndStops() {
        withdrawTab()
        step("tap Start loading change", "wait 1500")
        assertTrue(shown("Loading change — put the cash into the machine"))
        step("tap Stop", "wait 2500")
        assertTrue(shown("Change loaded"))
        step("tap Ready")
        assertTrue(shown("Start loading change"))
    }

    @Test
    fun realtimeSyncShowsTheNotificationAndOpeningItReadsIt() {
        launch(); signIn()
        // The socket's catch-up refresh passes first; the safety poll is 30 s away.
        live(4)
        cashierAsks(300)
        live(1)
        // The first clickable node reading exactly 1 is taken as the badge counting one
        // notification.
        compose.onAllNodes(hasText("1") and hasClickAction()).onFirst().performClick()
        compose.settle(500)
        step("tap Cash withdrawal waiting for approval")
        assertFalse(shown("Cash withdrawal waiting for approval"))
        // Opening the notification reaches the server: a freshly signed-in manager client gets an
        // empty list from notifications().
        assertTrue(runBlocking { api().apply { signIn(Seed.MANAGER_EMAIL, Seed.MANAGER_PASSWORD) }.notifications() }.isEmpty())
    }

    @Test
    fun tappedPushOpensTheWithdrawTab() {
        launch(); signIn()
        scenario!!.close()
        // The extra names the screen to open; once handled it is taken off PushBus.open, which
        // reads null again.
        launch(Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).putExtra("velrario_open", "withdraw-approve"))
        compose.settle(1_000)
        assertTrue(shown("Request a withdrawal"))
        assertNull(PushBus.open.value)
        // The Withdraw tab on screen keeps the system banner quiet.
        assertTrue(PushBus.withdrawVisible.value)
    }

    // ---- through PosViewModel ----

    private fun till(email: String = Seed.MANAGER_EMAIL, password: String = Seed.MANAGER_PASSWORD): PosViewModel {
        // The printer reports no device and prints nothing, and the push host is disabled with no
        // token, so the view model reaches only the local server.
        val printer = object : ReceiptPrinter {
            override suspend fun available() = false
            override suspend fun print(lines: List<PrintLine>) {}
        }
        val push = object : PushHost {
            override val enabled = false
            override val deviceName = "test"
            override val platform = "android"
            override suspend fun token(): String? = null
            override suspend fun askPermission() = false
        }
        val store = memory()
        val vm = PosViewModel(store, ApiClient(StoreTokenStore(store), baseUrl = server.baseUrl), printer, push, null, UpdateRoute.None) { null }
        models += vm
        vm.signIn(email, password)
        // signIn runs asynchronously; the till is ready once the screen is Pos and busy is false.
        until { vm.state.value.let { it.screen == Screen.Pos && !it.busy } }
        return vm
    }

    /** Runs the main looper, its clock 100 ms a step, until [done] holds. */
    private fun until(done: () -> Boolean) {
        // Wall-clock bound of 15 s; check throws IllegalStateException with "timed out" when it
        // passes.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The short sleep gives work on other threads, such as HTTP calls, time to finish
            // between looper steps.
            Thread.sleep(10)
        }
    }

    private fun PosViewModel.loaded(): WithdrawState {
        // refresh starts the load; the state is returned as it stands once loaded is true.
        withdraw.refresh()
        until { withdraw.state.value.loaded }
        return withdraw.state.value
    }

    @Test
    fun pushedCashRequestRefreshesTheRequestsOnTheTill() {
        val vm = till()
        val id = cashierAsks(400)
        // tryEmit hands the payload to PushBus.received as a push would, and the view model must
        // refresh its pending list from it.
        PushBus.received.tryEmit(mapOf("type" to "cash-request"))
        // The pending list must hold exactly the one new request.
        until { vm.withdraw.state.value.pending.map { it.id } == listOf(id) }
    }

    @Test
    fun approvalErrorsAreToldInTheirOwnWords() {
        val vm = till()
        val big = cashierAsks(30_000)
        val small = cashierAsks(100)
        var error: String? = null
        var code: String? = null
        // Clears both results, then waits until the callback has run once, so each call reads only
        // its own outcome.
        fun approve(id: String, pin: String, payNow: Boolean) {
            error = null; code = null
            var done = false
            vm.withdraw.approve(id, pin, payNow) { e, c -> error = e; code = c; done = true }
            until { done }
        }
        // The same 30 000 request goes through four attempts, each with its own message or result:
        // a wrong PIN, a payNow approval, a plain approval that returns a 6-character code, and a
        // repeat on the already handled request.
        approve(big, "0000", false)
        assertEquals(tr("PIN không đúng"), error)
        approve(big, Seed.MANAGER_PIN, true)
        assertEquals(tr("Máy không đủ tiền để trả số này lúc này"), error)
        approve(big, Seed.MANAGER_PIN, false)
        assertEquals(6, code!!.length)
        approve(big, Seed.MANAGER_PIN, false)
        assertEquals(tr("Yêu cầu này đã được xử lý — tải lại"), error)
        // A running deposit on cm1 gives the small payNow approval below yet another message.
        vm.withdraw.startDeposit("cm1")
        until { vm.withdraw.state.value.deposit != null }
        approve(small, Seed.MANAGER_PIN, true)
        assertEquals(tr("Máy thu tiền đang bận (khách đang trả tiền hoặc đang nạp / rút) — thử lại sau ít giây"), error)
    }

    @Test
    fun askRulesAndWhatACashierLoads() {
        val vm = till(Seed.CASHIER_EMAIL, Seed.CASHIER_PASSWORD)
        // Without the approve right the pending list is never asked for (the server would refuse it).
        val s = vm.loaded()
        assertNull(s.error)
        // The cashier sees cm1 as the only machine, and it is also the default.
        assertEquals(listOf("cm1"), s.machines.map { it.deviceId })
        assertEquals("cm1", vm.withdraw.defaultMachine())
        var error: String? = "none"
        // A blank note with reason OTHER is refused before submit returns: no until is needed
        // here, unlike the two calls below.
        vm.withdraw.submit(WithdrawForm("cm1", "500", "OTHER", " ")) { error = it }
        assertEquals(tr("Nhập số tiền và chọn máy"), error)
        error = "none"
        // 60 000 is refused by the maximum check, which answers asynchronously.
        vm.withdraw.submit(WithdrawForm("cm1", "60000")) { error = it }
        until { error != "none" }
        assertEquals(tr("Số tiền vượt mức tối đa cho một lần rút"), error)
        error = "none"
        // Spaces around the amount are trimmed: " 250 " is stored as 250.
        vm.withdraw.submit(WithdrawForm("cm1", " 250 ", "OTHER", "float for the bar")) { error = it }
        until { error != "none" }
        assertNull(error)
        assertEquals(listOf(250), vm.withdraw.state.value.mine.map { it.amount })
    }

    @Test
    fun rejectingSendsABlankNoteAsNone() {
        val vm = till()
        val id = cashierAsks(900)
        var done = false
        // A note of spaces only is sent as none, so decisionNote reads back null.
        vm.withdraw.reject(id, "   ") { assertNull(it); done = true }
        until { done }
        val mine = runBlocking { api().apply { signIn(Seed.CASHIER_EMAIL, Seed.CASHIER_PASSWORD) }.myWithdrawals() }.single()
        assertEquals("REJECTED", mine.status)
        assertNull(mine.decisionNote)
    }

    @Test
    fun aClearedTillAdoptsTheMachinesRunningDeposit() {
        val vm = till()
        vm.withdraw.startDeposit("cm1")
        until { vm.withdraw.state.value.deposit != null }
        val id = vm.withdraw.state.value.deposit!!.id
        // clearDeposit drops the session only on the till; the next load finds it still running on
        // the machine and takes it back under the same id.
        vm.withdraw.clearDeposit()
        assertEquals(id, vm.loaded().deposit?.id)
        // Stopped before the machine took the command, it ends at once.
        vm.withdraw.stopDeposit()
        until { vm.withdraw.state.value.deposit?.status == "DONE" }
    }

    @Test
    fun notificationOpensItsOrderOrItsTable() {
        val vm = till()
        // Builds a takeaway order of p4 through the view model itself, so there is a real order id
        // to point the notification at.
        vm.tapProduct(vm.state.value.menu!!.products.first { it.id == "p4" })
        vm.setOrderType(OrderType.TAKEAWAY)
        vm.createOrder()
        until { vm.state.value.let { it.done != null && !it.busy } }
        val orderId = vm.state.value.done!!.orderId
        val now = "2026-01-01T10:00:00Z"
        vm.openNotification(NotificationDto("n1", "ORDER", "New order", "", orderId = orderId, createdAt = now))
        until { vm.state.value.detail?.id == orderId }
        assertEquals(Tab.Orders, vm.state.value.tab)
        vm.openNotification(NotificationDto("n2", "CALL_WAITER", "Waiter", "", orderId = orderId, tableId = "t1", createdAt = now))
        // No wait is needed: a notification with a tableId switches to Tables at once.
        assertEquals(Tab.Tables, vm.state.value.tab)
    }

    // ---- the texts these screens show ----

    @Test
    fun depositStatusTellsHowASessionEnded() {
        // dep varies status, endReason, error and stopping on one deposit for machine cm1.
        fun dep(status: String, endReason: String? = null, error: String? = null, stopping: Boolean = false) =
            depositStatusLabel(CashDepositDto("d", "cm1", status = status, endReason = endReason, error = error, stopping = stopping))
        // stopping takes precedence over the ACTIVE status.
        assertEquals(tr("Đang kết thúc — chờ máy đếm xong…"), dep("ACTIVE", stopping = true))
        assertEquals(tr("Đã xong (tự dừng sau 5 phút không bỏ tiền)"), dep("DONE", "IDLE"))
        assertEquals(tr("Đã nạp xong"), dep("DONE", "STOPPED"))
        // REFUSED turns the code BUSY_DEPOSIT into its own text inside the refusal template, while
        // FAILED puts the raw code JAM into its template.
        assertEquals(tr("Máy từ chối: {0}", tr("Máy đang nạp tiền thối rồi")), dep("REFUSED", error = "BUSY_DEPOSIT"))
        assertEquals(tr("Máy không nhận được lệnh trong 1 phút"), dep("EXPIRED"))
        assertEquals(tr("Lỗi máy: {0}", "JAM"), dep("FAILED", error = "JAM"))
    }

    @Test
    fun notificationTextFillsItsCopyOrFallsBackToTheStoredText() {
        // Each parameter becomes a JsonPrimitive string in the i18n map.
        fun n(key: String, vararg params: Pair<String, String>) = NotificationDto("n", "CASH", "stored title", "stored message",
            createdAt = "2026-01-01T10:00:00Z", i18n = NotificationI18nDto(key, params.associate { (k, v) -> k to JsonPrimitive(v) }))
        // With emptyCount 0 the message names only the low denominations.
        assertEquals("Coins running low" to "Pult: 120 CZK in coins left, running out of 1, 2 coins",
            notificationText(n("cmCoinsLow", "machine" to "Pult", "total" to "120", "emptyCount" to "0", "lowCount" to "2", "lowDenoms" to "1, 2"), Lang.EN))
        // The amount 1500 is formatted as money, 1 500,00 with non-breaking spaces and the
        // currency symbol, and the note is quoted.
        assertEquals("Collector reports a cash shortfall" to "Pult: withdrawal of 1\u00a0500,00\u00a0Kč disputed — \"short 200\"",
            notificationText(n("cwDisputed", "machine" to "Pult", "amount" to "1500", "note" to "short 200"), Lang.EN))
        // A placeholder without its value keeps the copy's title over the stored message.
        assertEquals("Cash machine offline" to "stored message", notificationText(n("cmOffline", "machine" to "Pult"), Lang.EN))
        // An unknown key falls back to both stored strings.
        assertEquals("stored title" to "stored message", notificationText(n("unknownKey"), Lang.EN))
    }
}
