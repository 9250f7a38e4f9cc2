/*
 * Drives MainActivity's sale screen through Compose steps against a backend started per test,
 * covering customers, delivery details and changes to orders already made. launch starts the
 * activity and signs in as the manager through the screen. Orders that must already exist are
 * created with a second ApiClient that has its own session, then opened in the activity's
 * PosViewModel. Outcomes are checked both on screen and by reading the order back from the backend
 * with detail.
 */
package co.velrario.pos

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import co.velrario.pos.data.ApiClient
import co.velrario.pos.data.CreateOrderInput
import co.velrario.pos.data.OrderItemInput
import co.velrario.pos.stub.BackendStub
import co.velrario.pos.stub.Seed
import java.net.ServerSocket
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sale screen's customer, delivery details, and an open order's lines, type and table, on MainActivity. */
@RunWith(RobolectricTestRunner::class)
class SaleDetailsTest {
    companion object {
        /**
         * Set once per class before any ApiClient is built, so the app inside MainActivity reaches
         * the backend on this port.
         */
        val port = ServerSocket(0).use { it.localPort }.also { System.setProperty("velrario.api", "http://127.0.0.1:$it") }
    }

    @get:Rule val compose = createEmptyComposeRule()
    private val server = BackendStub.start(port).apply { db.brirovio = db.brirovio.copy(enabled = false) } // cards are paid on a terminal by hand here
    private lateinit var scenario: ActivityScenario<MainActivity>
    /** The app's client, signed in on its own, sets up open orders and reads what the screen did. */
    private val api = ApiClient(StoreTokenStore(object : KeyValueStore {
        val values = mutableMapOf<String, String>()
        override fun get(key: String) = values[key]
        override fun put(key: String, value: String?) { if (value == null) values.remove(key) else values[key] = value }
    }), baseUrl = "http://127.0.0.1:$port").also { runBlocking { it.signIn(Seed.MANAGER_EMAIL, Seed.MANAGER_PASSWORD) } }

    @Before fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Lets the first screen settle before the sign-in steps type into it.
        compose.settle(1_500)
        step("type Email ${Seed.MANAGER_EMAIL}", "type Password ${Seed.MANAGER_PASSWORD}", "tap Sign in")
    }

    @After fun stop() {
        scenario.close()
        server.stop()
    }

    /**
     * Each string is one UI action. Afterwards the main looper idles 400 ms of its clock and
     * Compose settles, so replies and debounced searches land before the next action.
     */
    private fun step(vararg steps: String) = steps.forEach {
        compose.take(it, scenario)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        compose.settle(800)
    }
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun enabled(text: String) = compose.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty()

    /** An order made elsewhere (fries, then espresso), opened in the till. */
    private fun open(type: String, fries: Int, park: Boolean = false, espresso: Boolean = false): String {
        // fries is the quantity of p4. p5 is added once, and only when espresso is set.
        val items = listOf(OrderItemInput("p4", fries)) + listOfNotNull(OrderItemInput("p5", 1).takeIf { espresso })
        // A new random idempotency key is used for each order made.
        val id = runBlocking { api.createOrder(CreateOrderInput(type, items = items, park = park, idempotencyKey = UUID.randomUUID().toString())) }.id
        // openOrder runs on the view model the activity holds, so the screen shows the order as
        // the till would.
        scenario.onActivity { ViewModelProvider(it)[PosViewModel::class.java].openOrder(id) }
        compose.settle(1_000)
        return id
    }
    private fun detail(id: String) = runBlocking { api.order(id) }

    @Test
    fun aCustomerIsFoundByNameAndAttached() {
        // A field label with spaces or slashes is quoted in the step; the rest is the typed text.
        // The search text matches the seeded customer whose phone is then expected.
        step("tap Takeaway", "tap Fries", "tap Chọn khách", "type \"Tên / SĐT / Gmail\" jana")
        assertTrue(shown("+420 601 234 567"))
        step("tap Jana Svobodová")
        assertFalse(shown("No customers found"))
        assertTrue(shown("Jana Svobodová"))
    }

    @Test
    fun aNewCustomerIsSavedOnlyWithAPhoneThatFitsItsCountry() {
        // 60123 fails the country's number rules, so the sheet stays open with Save still enabled.
        step("tap Takeaway", "tap Fries", "tap Chọn khách", "tap New customer", "type Name Eva Malá", "type Phone 60123", "tap Save customer")
        assertTrue(shown("Invalid phone number"))
        assertTrue(enabled("Save customer"))
        // The new text is appended: 60123 plus 4999 gives 601234999, stored with the country
        // prefix as +420601234999.
        step("type Phone 4999", "tap Save customer")
        assertFalse(shown("Save customer"))
        assertTrue(shown("Eva Malá"))
        assertEquals("+420601234999", runBlocking { api.customers("Eva") }.first().phone)
    }

    @Test
    fun aDeliveryWaitsForItsAddressThenIsCreatedWithTheFeeAndCharged() {
        // Delivery without an address blocks payment, so the hint shows and no card confirmation
        // is offered.
        step("tap Fries", "tap Delivery", "tap Pay")
        assertTrue(shown("Enter the delivery address first"))
        assertFalse(shown("Paid by card"))
        // The wait lets address suggestions arrive before one is tapped.
        step("tap Enter the delivery address", "type \"Address (required)\" Korunní 5", "wait 800", "tap Korunní 5, 120 00 Praha")
        step("type Recipient Petr", "tap Save")
        assertTrue(shown("Korunní 5"))
        // The 69,00 fries plus the 59,00 delivery fee give the 128,00 total.
        assertTrue(shown("59,00"))
        assertTrue(shown("128,00"))
        step("tap Pay", "tap Card", "tap Paid by card")
        assertTrue(compose.onAllNodes(hasText("Paid")).fetchSemanticsNodes().isNotEmpty())
        // The only order made in this test.
        val order = detail(runBlocking { api.orders() }.first().id)
        assertEquals("59.00", order.deliveryFee)
        assertEquals("Korunní 5", order.fulfilment?.address?.line1)
    }

    @Test
    fun aSentLinesNoteIsEdited() {
        val id = open("TAKEAWAY", 1)
        // Sent lines are listed under the order's item title, not the menu label.
        step("tap 1× Hranolky", "type \"Ghi chú\" no salt", "tap Lưu ghi chú")
        assertTrue(shown("no salt"))
        assertEquals("no salt", detail(id).items.single().note)
    }

    @Test
    fun aLineIsVoidedOnlyWithAReasonAndTheBillDrops() {
        val id = open("TAKEAWAY", 2)
        // The void button stays off until a reason is chosen; tapping - lowers the voided count
        // from 2 to 1.
        step("tap 2× Hranolky", "tap Void item…")
        assertFalse(enabled("Void item"))
        step("tap -", "tap Wrong item")
        assertTrue(enabled("Void item"))
        step("tap Void item")
        assertTrue(shown("1× Hranolky"))
        // Two fries at 69,00 less the one voided leaves 69.00.
        assertEquals("69.00", detail(id).total)
    }

    @Test
    fun aHeldLineIsRemoved() {
        // park = true makes the order a held one, the case in which a line is removed here.
        val id = open("TAKEAWAY", 1, park = true, espresso = true)
        step("tap 1× Espresso", "tap Remove")
        assertFalse(shown("× Espresso"))
        assertEquals(listOf("Hranolky"), detail(id).items.map { it.title })
    }

    @Test
    fun anOpenOrderIsSeatedAtATableThenTakenAwayAgain() {
        val id = open("TAKEAWAY", 1)
        step("tap Seat at a table", "tap 3")
        assertTrue(shown("Table 3"))
        // Seating changes the type to DINE_IN with table t3, and choosing Takeaway again changes
        // only the type back.
        assertEquals("DINE_IN" to "t3", detail(id).let { it.type to it.tableId })
        step("tap Takeaway")
        assertFalse(shown("Table 3"))
        assertEquals("TAKEAWAY", detail(id).type)
    }
}
