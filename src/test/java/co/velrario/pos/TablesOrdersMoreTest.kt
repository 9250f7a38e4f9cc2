/*
 * Further MainActivity checks on tables and orders: starting a dine-in order from a free tile,
 * seating a party, resending kitchen tickets, reprinting a receipt, discarding a held order, item
 * refunds with the quantity stepper, paging the orders list, and refusing to undo a card payment
 * that carries a payment token. Setup follows TablesAndOrdersTest: one port per class, one server
 * per test, and a manager-signed ApiClient that seeds orders before signIn launches the activity.
 * signIn takes follow-up commands so navigation runs in the same settled step sequence, and plus
 * finds the stepper button that has no label.
 */
package co.velrario.pos

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.ApiException
import co.velrario.pos.data.CreateOrderInput
import co.velrario.pos.data.OrderItemInput
import co.velrario.pos.data.PayMethod
import co.velrario.pos.data.PaymentShareInput
import co.velrario.pos.data.UndoPaymentInput
import co.velrario.pos.stub.BackendStub
import co.velrario.pos.stub.Seed
import java.net.ServerSocket
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Tables and orders on MainActivity, with the backend stand-in on one port per class. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class TablesOrdersMoreTest {
    companion object {
        val port = ServerSocket(0).use { it.localPort }.also { System.setProperty("velrario.api", "http://127.0.0.1:$it") }
    }

    @get:Rule val compose = createEmptyComposeRule()
    private val server = BackendStub.start(port)
    /**
     * Null until signIn launches the activity, so orders can be seeded first.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    private val api = ApiClient(StoreTokenStore(object : KeyValueStore {
        val values = mutableMapOf<String, String>()
        override fun get(key: String) = values[key]
        override fun put(key: String, value: String?) { if (value == null) values.remove(key) else values[key] = value }
    }), baseUrl = "http://127.0.0.1:$port").also { runBlocking { it.signIn(Seed.MANAGER_EMAIL, Seed.MANAGER_PASSWORD) } }

    @After fun stop() {
        scenario?.close()
        server.stop()
    }

    private fun step(vararg steps: String) = steps.forEach { compose.take(it, scenario!!); compose.settle(800) }
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun tapRow(text: String) { compose.onAllNodes(hasText(text, substring = true) and hasClickAction() and !hasSetTextAction()).onFirst().performClick(); compose.settle(800) }
    /**
     * Commands in then run straight after Sign in, inside the same step call.
     */
    private fun signIn(vararg then: String) {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.settle(1_500)
        step("type Email ${Seed.MANAGER_EMAIL}", "type Password ${Seed.MANAGER_PASSWORD}", "tap Sign in", *then)
    }
    /** The refund stepper's + : the last button without a label beside the count [n]. */
    private fun plus(n: Int) = compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("$n")) and SemanticsMatcher("unlabeled") {
        SemanticsProperties.Text !in it.config && SemanticsProperties.ToggleableState !in it.config
    }).onLast()

    /**
     * Creates qty units of p4; pay, when given, is sent as the only payment share, and park is
     * passed through as given.
     */
    private fun order(type: String = "TAKEAWAY", qty: Int = 1, tableId: String? = null, park: Boolean? = null, pay: PaymentShareInput? = null) = runBlocking {
        api.createOrder(CreateOrderInput(type, items = listOf(OrderItemInput("p4", qty)), tableId = tableId, park = park,
            payments = pay?.let { listOf(it) }, idempotencyKey = UUID.randomUUID().toString()))
    }
    private fun detail(id: String) = runBlocking { api.order(id) }
    private fun table(id: String) = runBlocking { api.tables() }.first { it.id == id }

    @Test
    fun aFreeTableStartsADineInOrderThere() {
        signIn("tap Tables", "tap 1")
        assertTrue(shown("Table 1"))
        step("tap Fries", "tap Create order")
        assertEquals(1, table("t1").order?.itemCount)
    }

    @Test
    fun aPartyIsSeatedAtAFreeTable() {
        signIn("tap Tables", "tap Reload", "tap Guests")
        assertTrue(shown("Guests · Table 1"))
        // One tap of + from the dialog's start value of 4 gives 5.
        step("tap +", "tap Save")
        // Seating alone gives t1 an order, since partySize is read from that table's order.
        assertEquals(5, table("t1").order?.partySize)
        // The party's order is the table's bill: the tile opens it.
        step("tap 1")
        // The expected public id is read back from the server rather than assumed.
        assertTrue(shown("Order ${table("t1").order?.publicId} · Table 1"))
    }

    @Test
    fun theKitchenTicketsAreSentAgainFromTheDetail() {
        order("DINE_IN", tableId = "t2")
        signIn("tap Orders")
        tapRow("L-0001")
        step("tap Kitchen ticket")
        assertTrue(shown("Kitchen tickets sent again"))
    }

    @Test
    fun aPaidOrdersReceiptIsReprinted() {
        order(pay = PaymentShareInput("69.00", PayMethod.MOBILE_PAYMENT))
        signIn("tap Orders")
        tapRow("L-0001")
        step("tap Reprint receipt")
        // The receipt was laid out; this machine has no built-in printer to take it.
        assertTrue(shown("Print error"))
    }

    @Test
    fun aHeldOrderIsDiscardedFromItsDetail() {
        val o = order(park = true)
        signIn("tap Parked", "tap Reload")
        tapRow("L-0001")
        step("tap Discard held order")
        assertEquals("CANCELLED", detail(o.id).status)
        assertTrue(shown("No orders on hold."))
    }

    @Test
    fun aRefundByItemStepsTheQuantityInTheOrdersCurrency() {
        // Two units of 69.00 paid in full make 138.00, the amount the sheet must offer.
        val o = order(qty = 2, pay = PaymentShareInput("138.00", PayMethod.MOBILE_PAYMENT))
        signIn("tap Orders")
        tapRow("L-0001")
        step("tap Refund")
        assertTrue(shown("Still refundable 138,00\u00a0Kč"))
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.settle(500)
        // Selecting the line starts its count at 1; one + raises it to 2, the whole line.
        plus(1).performClick()
        compose.settle(500)
        step("tap Refund 138,00\u00a0Kč")
        assertEquals(2, detail(o.id).refunds.single().items.single().quantity)
    }

    @Test
    fun loadMoreAppendsTheNextPage() {
        // 31 orders are more than the first page shows here, since L-0001 is reached only after
        // Load more.
        repeat(31) { order() }
        signIn("tap Orders")
        // The last scrollable node is taken to be the orders list.
        val list = compose.onAllNodes(hasScrollToNodeAction()).onLast()
        val more = hasText("Load more")
        list.performScrollToNode(more)
        compose.onAllNodes(more and hasClickAction()).onFirst().performClick()
        compose.settle(1_000)
        list.performScrollToNode(hasText("L-0001", substring = true))
        fun top(id: String) = compose.onAllNodes(hasText(id, substring = true) and hasClickAction()).onFirst().fetchSemanticsNode().boundsInRoot.top
        // Bounds grow downward, so a larger top means L-0001 sits below L-0002: the next page is
        // appended under the first.
        assertTrue(top("L-0001") > top("L-0002"))
    }

    @Test
    fun aProviderPaymentIsNotUndoneAndNoLineRefundsMoreThanItHolds() {
        val o = order(qty = 2, pay = PaymentShareInput("138.00", PayMethod.CREDIT_CARD, brirovioPaymentToken = "tok-1"))
        signIn("tap Orders")
        tapRow("L-0001")
        assertFalse(shown("Undo payment"))
        // The refusal is checked on the API too, not only by the missing button: the call fails
        // with an ApiException carrying HTTP 409.
        val refused = runCatching { runBlocking { api.undoPayment(o.id, UndoPaymentInput("wrong method", Seed.MANAGER_PIN)) } }.exceptionOrNull()
        assertEquals(409, (refused as ApiException).status)
        step("tap Refund")
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.settle(500)
        plus(1).performClick()
        compose.settle(500)
        // At count 2 the line is full: the + beside 2 must be disabled, and the total stays 138,00
        // instead of 207,00, the price of three units.
        plus(2).performClick()
        compose.settle(500)
        assertTrue(SemanticsProperties.Disabled in plus(2).fetchSemanticsNode().config)
        assertTrue(shown("Refund 138,00\u00a0Kč"))
        assertFalse(shown("207,00"))
    }
}
