package co.velrario.pos

import androidx.lifecycle.viewModelScope
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.OrderDetailDto
import co.velrario.pos.data.OrderDiscountInput
import co.velrario.pos.data.PayMethod
import co.velrario.pos.stub.BackendStub
import co.velrario.pos.stub.Seed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sale's rules, through PosViewModel with its ApiClient on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PosViewModelTest {
    /**
     * Virtual time: nothing queued here runs until the scheduler is advanced.
     */
    private val main = StandardTestDispatcher()
    /**
     * StoreTokenStore wraps this same map, so a test can overwrite the session token directly.
     */
    private val store = object : KeyValueStore {
        val values = mutableMapOf<String, String>()
        override fun get(key: String) = values[key]
        // Writing null removes the key.
        override fun put(key: String, value: String?) { if (value == null) values.remove(key) else values[key] = value }
    }
    private val printer = object : ReceiptPrinter {
        override suspend fun available() = false
        override suspend fun print(lines: List<PrintLine>) {}
    }
    private val push = object : PushHost {
        override val enabled = false
        override val deviceName = "test"
        override val platform = "android"
        override suspend fun token(): String? = null
        override suspend fun askPermission() = false
    }
    private lateinit var backend: BackendStub.Running
    private lateinit var vm: PosViewModel

    @Before fun start() {
        Dispatchers.setMain(main)
        backend = BackendStub.start()
        // The token store and the view model share one map, so the token saved at sign-in sits
        // next to every other stored value.
        vm = PosViewModel(store, ApiClient(StoreTokenStore(store), baseUrl = backend.baseUrl), printer, push, null, UpdateRoute.None) { null }
    }

    @After fun stop() {
        // Cancels the scope before Main is reset, so no pending job is left to run on the real
        // Main dispatcher.
        vm.viewModelScope.cancel()
        Dispatchers.resetMain()
        backend.stop()
    }

    /** Runs the view model's main dispatcher, its clock 100 ms a step, until [done] holds. */
    private fun until(done: () -> Boolean) {
        // Caps each wait at 15 s of real time. The failure message includes the state the view
        // model was in.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out at ${vm.state.value}" }
            main.scheduler.advanceTimeBy(100)
            main.scheduler.runCurrent()
            // The short real sleep lets HTTP replies arrive on other threads between virtual
            // steps.
            Thread.sleep(5)
        }
    }

    private fun signIn(email: String, password: String) {
        vm.signIn(email, password)
        // Sign-in counts as finished only once the sale screen is up, nothing is busy, a branch is
        // set and the shift is loaded.
        until { vm.state.value.let { it.screen == Screen.Pos && !it.busy && it.branchId != null && it.shiftLoaded } }
    }

    private fun product(id: String) = vm.state.value.menu!!.products.first { it.id == id }
    /**
     * Calls the API directly from the test thread, bypassing the view model's state.
     */
    private fun order(id: String): OrderDetailDto = runBlocking { vm.api.order(id) }

    private fun takeawayOrder(): String {
        // Clears the previous result, so the wait below sees this order's result and not the last
        // one.
        vm.dismissDone()
        vm.setOrderType(OrderType.TAKEAWAY)
        vm.createOrder()
        until { vm.state.value.let { it.done != null && !it.busy } }
        return vm.state.value.done!!.orderId
    }

    @Test fun cartLinesMergeByKeyAndEachSaleSendsItsOwnKey() {
        signIn(Seed.CASHIER_EMAIL, Seed.CASHIER_PASSWORD)
        vm.tapProduct(product("p4")); vm.tapProduct(product("p4")); vm.tapProduct(product("p7"))
        // Two taps on p4 merge into one line of quantity 2, and p7 gets its own line.
        assertEquals(listOf(2, 1), vm.state.value.cart.map { it.quantity })
        vm.changeQuantity(vm.state.value.cart[0].key, -1)
        val first = takeawayOrder()
        assertEquals(listOf(1, 1), order(first).items.map { it.quantity })
        assertTrue(vm.state.value.cart.isEmpty())
        // The same cart again is a new sale under a new key, so the server makes a new order.
        vm.tapProduct(product("p4")); vm.tapProduct(product("p7"))
        // Each sale carries its own key, so the server returns a different order id for the second
        // sale.
        assertNotEquals(first, takeawayOrder())
    }

    @Test fun aRefusedCancelAsksForTheManagerPinAndRetriesWithIt() {
        signIn(Seed.CASHIER_EMAIL, Seed.CASHIER_PASSWORD)
        vm.tapProduct(product("p4"))
        val id = takeawayOrder()
        vm.cancelOrder(id, "Khách đổi ý")
        until { vm.state.value.askManagerPin }
        // Wrapped in tr, so the expected text follows the app's current language.
        assertEquals(tr("Huỷ đơn đã vào bếp cần quản lý duyệt. Quản lý nhập PIN của mình."), vm.state.value.managerPinFor)
        vm.submitManagerPin(Seed.MANAGER_PIN)
        until { order(id).status == "CANCELLED" }
        assertTrue(!vm.state.value.askManagerPin)
    }

    @Test fun a401EndsTheSessionOnlyAfterThreeChecksAllAnswer401() {
        signIn(Seed.CASHIER_EMAIL, Seed.CASHIER_PASSWORD)
        // Replacing the stored token makes the following requests answer 401.
        store.put("session_token", "revoked")
        vm.loadOrders()
        val t0 = main.scheduler.currentTime
        // After 12 s of virtual time the view model is still signed in. It moves to Login only at
        // 14 s or later.
        until { main.scheduler.currentTime - t0 >= 12_000 }
        assertEquals(Screen.Pos, vm.state.value.screen)
        until { vm.state.value.screen == Screen.Login }
        assertTrue(main.scheduler.currentTime - t0 >= 14_000)
        assertEquals(tr("Phiên đăng nhập đã hết hạn — đăng nhập lại"), vm.state.value.notice)
    }

    @Test fun cashIsRoundedToWholeKorunaAndKeptChangeBecomesTheTip() {
        signIn(Seed.MANAGER_EMAIL, Seed.MANAGER_PASSWORD)
        vm.openShift("1000")
        until { vm.state.value.shift != null }
        // The discount is set before the product is tapped, so the quote the test waits for
        // already includes it.
        vm.applyDiscount(OrderDiscountInput(type = "PERCENT", value = "10", reason = "test"), "-10 %")
        vm.setOrderType(OrderType.TAKEAWAY)
        vm.tapProduct(product("p4")) // 69.00 less 10 % = 62.10
        until { vm.state.value.quote != null }
        vm.openCharge()
        vm.pickMethod(PayMethod.CASH)
        // For cash, 62.10 rounds down to whole koruna, which is 6 200 in minor units.
        assertEquals(6_200L, vm.state.value.dueMinor(PayMethod.CASH))
        vm.setCashGiven("100")
        vm.setKeepChange(true)
        vm.confirmCharge()
        until { vm.state.value.done != null }
        val done = vm.state.value.done!!
        // 100 given against 62.00 due leaves 38.00, and because the change is kept it becomes the
        // tip instead of change.
        assertEquals("38.00", done.tip)
        assertNull(done.change)
        val paid = order(done.orderId)
        assertEquals("PAID", paid.paymentStatus)
        assertEquals("38.00", paid.payments.single().tip)
    }
}
