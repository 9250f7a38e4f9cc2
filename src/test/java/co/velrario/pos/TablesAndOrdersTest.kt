/*
 * Covers the Tables, Orders and Parked tabs of MainActivity: dine-in orders, party size, transfer
 * and merge, search, cancelling, refunds, undoing a payment and reopening a held order, plus
 * direct checks of refundableMinor, lineRefundMinor and canMoveTo. A second ApiClient, signed in
 * as the manager when the instance is built, seeds orders and reads back what the server stored.
 * Tests seed with order before signIn, because signIn launches the activity and its first list
 * load must already see them. Each test gets a fresh server, so public ids start at L-0001 in
 * creation order, which the assertions rely on.
 */
package co.velrario.pos

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.CreateOrderInput
import co.velrario.pos.data.OrderDetailDto
import co.velrario.pos.data.OrderDetailItemDto
import co.velrario.pos.data.OrderDetailPaymentDto
import co.velrario.pos.data.OrderItemInput
import co.velrario.pos.data.PayMethod
import co.velrario.pos.data.PaymentShareInput
import co.velrario.pos.data.TableDto
import co.velrario.pos.data.TableOrderDto
import co.velrario.pos.stub.BackendStub
import co.velrario.pos.stub.Seed
import java.net.ServerSocket
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Tables, Orders and Parked tabs on MainActivity, with the backend stand-in on one port per class. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class TablesAndOrdersTest {
    companion object {
        /**
         * One port for the class; the property is set before any activity reads it.
         */
        val port = ServerSocket(0).use { it.localPort }.also { System.setProperty("velrario.api", "http://127.0.0.1:$it") }
    }

    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A val: no test here swaps the server, and each test instance starts its own on the shared
     * port after the previous instance's stop.
     */
    private val server = BackendStub.start(port)
    /**
     * Null until signIn launches the activity, so tests may seed the server first; stop closes it
     * only if it was launched.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    /** The app's client, signed in on its own, sets up orders and reads what the screens did. */
    private val api = ApiClient(StoreTokenStore(object : KeyValueStore {
        // An in-memory KeyValueStore keeps this client's token apart from the activity's own
        // storage; put with null deletes the key.
        val values = mutableMapOf<String, String>()
        override fun get(key: String) = values[key]
        override fun put(key: String, value: String?) { if (value == null) values.remove(key) else values[key] = value }
    }), baseUrl = "http://127.0.0.1:$port").also { runBlocking { it.signIn(Seed.MANAGER_EMAIL, Seed.MANAGER_PASSWORD) } }

    @After fun stop() {
        scenario?.close()
        server.stop()
    }

    /**
     * scenario!! fails at once if a test issues UI steps before signIn.
     */
    private fun step(vararg steps: String) = steps.forEach { compose.take(it, scenario!!); compose.settle(800) }
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Text fields are excluded, so after a search the row is tapped and not the search box that
     * now holds the same text; the first match wins.
     */
    private fun tapRow(text: String) { compose.onAllNodes(hasText(text, substring = true) and hasClickAction() and !hasSetTextAction()).onFirst().performClick(); compose.settle(800) }
    /**
     * Takes the last clickable node with exactly this text, such as a dialog's confirm button that
     * shares its label with the button that opened the dialog.
     */
    private fun tapLast(text: String) { compose.onAllNodes(hasText(text) and hasClickAction()).onLast().performClick(); compose.settle(800) }
    private fun signIn() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.settle(1_500)
        step("type Email ${Seed.MANAGER_EMAIL}", "type Password ${Seed.MANAGER_PASSWORD}", "tap Sign in")
    }

    /**
     * Creates an order of one unit of product p4; with a pay method it pays 69.00 at once, the
     * amount the refund tests expect back. A fresh UUID as idempotency key keeps two calls from
     * being treated as one.
     */
    private fun order(type: String, tableId: String? = null, pay: PayMethod? = null) = runBlocking {
        api.createOrder(CreateOrderInput(type, items = listOf(OrderItemInput("p4", 1)), tableId = tableId,
            payments = pay?.let { listOf(PaymentShareInput("69.00", it)) }, idempotencyKey = UUID.randomUUID().toString()))
    }
    private fun detail(id: String) = runBlocking { api.order(id) }
    /**
     * Reads the whole table list and picks by id; first throws if no table has that id.
     */
    private fun table(id: String) = runBlocking { api.tables() }.first { it.id == id }

    @Test
    fun aTableTakesItsOrderAndItsTileOpensIt() {
        signIn()
        // The command taps a tile by its name, so "tap 2" picks the table whose id the assertion
        // then reads as t2.
        step("tap Fries", "tap Pick a table", "tap 2", "tap Create order")
        assertEquals(1, table("t2").order?.itemCount)
        step("tap Tables", "tap Reload")
        assertTrue(shown("Occupied"))
        step("tap 2")
        assertTrue(shown("Order L-0001 · Table 2"))
        assertTrue(shown("Send to kitchen"))
    }

    @Test
    fun partySizeIsSetFromTheTile() {
        order("DINE_IN", "t1")
        signIn()
        step("tap Tables", "tap Reload", "tap Guests")
        assertTrue(shown("Guests · Table 1"))
        // Two taps of + end at 6; in TablesOrdersMoreTest one tap ends at 5, so the dialog opens
        // at 4 for an empty table and at 4 here.
        step("tap +", "tap +", "tap Save")
        assertEquals(6, table("t1").order?.partySize)
    }

    @Test
    fun transferMovesTheBillOnlyToAFreeTable() {
        order("DINE_IN", "t2")
        val other = order("DINE_IN", "t4")
        signIn()
        step("tap Tables", "tap Reload", "tap Transfer order")
        assertTrue(shown("From 2"))
        // An occupied table is no transfer target: the tap changes nothing and the move stays open.
        step("tap 4")
        // The tap on occupied table 4 left its own order in place.
        assertEquals(other.id, table("t4").order?.id)
        assertTrue(shown("From 2"))
        step("tap 3")
        assertTrue(shown("Moved to 3"))
        assertNull(table("t2").order)
        // The moved bill keeps its public id: L-0001 was the first order, created on t2.
        assertEquals("L-0001", table("t3").order?.publicId)
    }

    @Test
    fun mergeCombinesTwoUnpaidBills() {
        order("DINE_IN", "t2")
        val into = order("DINE_IN", "t3")
        signIn()
        step("tap Tables", "tap Reload", "tap Merge tables", "tap 3")
        assertTrue(shown("Merged with 3"))
        // Each seeded order holds one unit of p4, so the merged bill holds 1 + 1 = 2 units.
        assertEquals(2, detail(into.id).items.sumOf { it.quantity })
        // The surviving table t3 lists the source table t2 in mergedWith.
        assertEquals(listOf("t2"), table("t3").order?.mergedWith)
    }

    @Test
    fun ordersListSearchesAndOpensTheDetail() {
        order("TAKEAWAY")
        order("TAKEAWAY")
        signIn()
        step("tap Orders")
        assertTrue(shown("L-0001") && shown("L-0002"))
        // The field label contains spaces, so it is quoted inside the command string.
        step("type \"Search order, table, customer\" L-0002")
        assertFalse(shown("L-0001"))
        tapRow("L-0002")
        assertTrue(shown("Cancel order"))
    }

    @Test
    fun cancellingFromTheDetailFreesTheTable() {
        val o = order("DINE_IN", "t2")
        signIn()
        step("tap Orders")
        tapRow("L-0001")
        step("tap Cancel order")
        assertTrue(shown("Cancel order L-0001?"))
        step("type Reason Guest left")
        // tapLast hits the dialog's confirm button, not the detail's Cancel order button that
        // opened it.
        tapLast("Cancel order")
        assertEquals("CANCELLED", detail(o.id).status)
        assertNull(table("t2").order)
    }

    @Test
    fun aPaidOrderIsRefundedByItem() {
        val o = order("TAKEAWAY", pay = PayMethod.MOBILE_PAYMENT)
        signIn()
        step("tap Orders")
        tapRow("L-0001")
        step("tap Refund")
        assertTrue(shown("Refund order L-0001?"))
        // The first toggleable node on the sheet selects the order's only line, which sets the
        // amount on the Refund button.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.settle(500)
        step("tap Refund 69,00\u00a0Kč")
        assertEquals("69.00", detail(o.id).refundedAmount)
        assertFalse(shown("Refund order L-0001?"))
    }

    @Test
    fun aCardRefundTheGatewayCannotMakeWaitsForTheManualConfirmation() {
        val o = order("TAKEAWAY", pay = PayMethod.CREDIT_CARD)
        signIn()
        step("tap Orders")
        tapRow("L-0001")
        step("tap Refund")
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.settle(500)
        step("tap Refund 69,00\u00a0Kč")
        // After the first attempt no refund is recorded: the card refund waits until the manual
        // confirmation is given.
        assertTrue(detail(o.id).refunds.isEmpty())
        assertTrue(shown("The online part was refunded by hand in the payment gateway"))
        // The last toggleable node is the manual confirmation; checking it lets the same button go
        // through.
        compose.onAllNodes(isToggleable()).onLast().performClick()
        compose.settle(500)
        step("tap Refund 69,00\u00a0Kč")
        assertEquals("69.00", detail(o.id).refundedAmount)
    }

    @Test
    fun undoingAPaymentTakesTheManagersPin() {
        val o = order("TAKEAWAY", pay = PayMethod.MOBILE_PAYMENT)
        signIn()
        step("tap Orders")
        tapRow("L-0001")
        // 9999 is a PIN other than Seed.MANAGER_PIN, so this first attempt must be refused and
        // leave the payment in place.
        step("tap Undo payment", "type Reason Wrong method", "type \"Manager PIN\" 9999")
        tapLast("Huỷ thanh toán")
        assertTrue(shown("Wrong manager PIN"))
        assertEquals(1, detail(o.id).payments.size)
        // The text is replaced in place because the dialog stays open after the refused attempt.
        compose.onAllNodes(hasSetTextAction() and hasText("Manager PIN")).onFirst().performTextReplacement(Seed.MANAGER_PIN)
        tapLast("Huỷ thanh toán")
        assertTrue(detail(o.id).payments.isEmpty())
    }

    @Test
    fun aHeldOrderIsReopenedFromParkedAndSent() {
        signIn()
        step("tap Takeaway", "tap Fries", "tap Hold", "tap Parked", "tap Reload")
        tapRow("L-0001")
        step("tap Open")
        assertTrue(shown("Order L-0001"))
        step("tap Send to kitchen")
        // single() also asserts that only one order exists, so reopening the held order created no
        // second one.
        assertEquals("PENDING", runBlocking { api.orders() }.single().status)
    }

    @Test
    fun refundAmountsAreCappedAndRoundedHalfUp() {
        val line = OrderDetailItemDto("i1", title = "Fries", quantity = 3, total = "10.00", packagingFee = "0.00")
        val order = OrderDetailDto("o1", "L-0001", status = "COMPLETED", type = "TAKEAWAY", total = "100.00", createdAt = "",
            items = listOf(line), payments = listOf(OrderDetailPaymentDto("120.00", "CASH")), refundedAmount = "30.00")
        // Overpaid cash is not refundable: min(paid, total) less what went back already.
        assertEquals(7_000L, refundableMinor(order))
        // With 150.00 already refunded, 100.00 − 150.00 would be −5 000 minor units; the result is
        // 0 instead.
        assertEquals(0L, refundableMinor(order.copy(refundedAmount = "150.00")))
        // 2 of 3 units of 10.00 are 6.67, and more units than the line holds count as the whole line.
        assertEquals(667L, lineRefundMinor(line, 2))
        // 2 of 3 units of 10.00 is 666.67 minor units, rounded half up to 667; 5 units exceed the
        // line's 3, so the whole line, 1 000 minor units, is returned and not 1 666.67.
        assertEquals(1_000L, lineRefundMinor(line, 5))
    }

    @Test
    fun moveTargetsFollowTheModeAndTheBill() {
        // from is occupied by pending order o1; busy builds table t3 with an order whose payment
        // status and id vary per case.
        val from = TableDto("t1", "1", status = "OCCUPIED", order = TableOrderDto("o1", "L-1", "PENDING", "69.00"))
        val free = TableDto("t2", "2", status = "AVAILABLE")
        fun busy(pay: String, id: String = "o2") = TableDto("t3", "3", status = "OCCUPIED", order = TableOrderDto(id, "L-2", "PENDING", "69.00", paymentStatus = pay))
        assertTrue(canMoveTo(free, TableMove.TRANSFER, from))
        assertFalse(canMoveTo(busy("UNPAID"), TableMove.TRANSFER, from))
        // The source table itself is refused as a merge target.
        assertFalse(canMoveTo(from, TableMove.MERGE, from))
        assertTrue(canMoveTo(busy("UNPAID"), TableMove.MERGE, from))
        assertFalse(canMoveTo(busy("PARTIAL"), TableMove.MERGE, from))
        assertFalse(canMoveTo(busy("PAID"), TableMove.MERGE, from))
        // A different table carrying the same order id o1 is refused too, so the check compares
        // orders and not only tables.
        assertFalse(canMoveTo(busy("UNPAID", id = "o1"), TableMove.MERGE, from))
    }
}
