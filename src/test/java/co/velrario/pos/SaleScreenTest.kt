/*
 * Drives MainActivity's sale screen and its overlays through Compose steps, against a backend
 * started for each test. Each test signs in through the screen, builds a cart, and checks what the
 * screen shows after pickers, order creation, holds, payments and discounts. model reaches past
 * the screen to the activity's PosViewModel for setup such as opening a shift. step and later move
 * the main looper's virtual clock, so debounced quotes and timed notices resolve without real
 * waiting.
 */
package co.velrario.pos

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import co.velrario.pos.stub.BackendStub
import co.velrario.pos.stub.Seed
import java.net.ServerSocket
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sale screen and its overlays on MainActivity, with the backend stand-in on one port per class. */
@RunWith(RobolectricTestRunner::class)
class SaleScreenTest {
    companion object {
        /**
         * Set once per class, before the activity builds its ApiClient, so the app reaches the
         * backend on this port.
         */
        val port = ServerSocket(0).use { it.localPort }.also { System.setProperty("velrario.api", "http://127.0.0.1:$it") }
    }

    @get:Rule val compose = createEmptyComposeRule()
    // The card tests confirm a card paid on a terminal by hand: this device does not take taps here (see AcceptCallsTest).
    private val server = BackendStub.start(port).apply { db.brirovio = db.brirovio.copy(enabled = false) }
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.settle(1_500)
    }

    @After fun stop() {
        scenario.close()
        server.stop()
    }

    /** Each step, then the main looper's clock moves on (the quote waits out its debounce) and replies land. */
    private fun step(vararg steps: String) = steps.forEach {
        compose.take(it, scenario)
        later(300)
        compose.settle(800)
    }
    /**
     * Moves the main looper's virtual clock by ms, running whatever falls due, such as a notice's
     * timeout.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * A whole-text match, for labels that also appear inside longer texts, such as Paid inside
     * Paid by card.
     */
    private fun exactly(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun enabled(text: String) = compose.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty()
    /**
     * Runs act on the activity's own PosViewModel for setup the screen would take many steps for,
     * then settles.
     */
    private fun model(act: PosViewModel.() -> Unit) {
        scenario.onActivity { ViewModelProvider(it)[PosViewModel::class.java].act() }
        compose.settle(1_000)
    }
    private fun signIn(email: String = Seed.MANAGER_EMAIL, password: String = Seed.MANAGER_PASSWORD) =
        step("type Email $email", "type Password $password", "tap Sign in")

    @Test
    fun optionPickerWaitsForTheRequiredSizeThenAddsThePricedLine() {
        signIn()
        step("tap Margherita")
        assertTrue(exactly("Required · pick 1"))
        // The size group is required, so Add stays off until one size is chosen.
        assertFalse(enabled("Add to order"))
        step("tap 45 cm +80,00\u00a0Kč", "tap Cheese +25,00\u00a0Kč", "tap Add to order")
        assertTrue(shown("1× Margherita"))
        assertTrue(exactly("45 cm, Cheese"))
        // The line price includes both options, the +80,00 size and the +25,00 cheese.
        assertTrue(shown("294,00"))
    }

    @Test
    fun comboPickerAddsTheComboWithItsItemsChoice() {
        signIn()
        step("tap Burger meal", "tap Cheese +25,00\u00a0Kč", "tap Add to order")
        assertTrue(shown("1× Burger meal"))
        assertTrue(exactly("Cheese"))
        assertTrue(shown("304,00"))
    }

    @Test
    fun cartStepperChangesTheQuantityAndDropsTheLineAtZero() {
        signIn()
        step("tap Fries", "tap +")
        assertTrue(shown("2× Fries"))
        // Two fries at 69,00 each make 138,00.
        assertTrue(shown("138,00"))
        // Two minus taps go from 2 to 1 to 0, and at zero the line leaves the cart.
        step("tap −", "tap −")
        assertFalse(shown("× Fries"))
    }

    @Test
    fun createOrderSendsItToTheKitchenAndTheNoteGoes() {
        signIn()
        step("tap Takeaway", "tap Fries", "tap Create order")
        // On a freshly started backend the first order is L-0001.
        assertTrue(shown("Order L-0001 created and sent to the kitchen"))
        assertFalse(shown("× Fries"))
        // Four seconds on the looper clock let the notice time out.
        later(4_000)
        compose.settle(300)
        assertFalse(shown("Order L-0001 created"))
    }

    @Test
    fun dineInWaitsForATableThenGoesOutOnIt() {
        signIn()
        step("tap Fries")
        // With no type chosen the cart is dine-in, so without a table both Create order and Pay
        // stay off.
        assertTrue(shown("Pick a table for this dine-in order first."))
        assertFalse(enabled("Create order"))
        assertFalse(enabled("Pay"))
        step("tap Pick a table", "tap T2")
        assertTrue(shown("Table T2 · change"))
        assertFalse(shown("Pick a table for this dine-in order first."))
        step("tap Create order")
        assertTrue(shown("Order L-0001 created and sent to the kitchen"))
    }

    @Test
    fun holdParksTheCartAsAHeldOrder() {
        signIn()
        step("tap Takeaway", "tap Fries", "tap Hold")
        assertTrue(shown("Order L-0001 put on hold"))
        assertFalse(shown("× Fries"))
        step("tap Parked")
        assertTrue(shown("L-0001"))
    }

    @Test
    fun cashNeedsAShiftAndEnoughGivenThenThePaidDialogShowsTheChange() {
        signIn()
        step("tap Takeaway", "tap Fries", "tap Pay", "tap Cash", "tap Confirm payment")
        assertTrue(shown("No shift open — open one under Shift before taking cash"))
        // Opens a zero-float shift straight on the view model; the payment sheet on screen is left
        // as it was.
        model { openShift("0") }
        step("type \"Cash given (empty = exact)\" 50", "tap Confirm payment")
        // 50 is below the 69,00 total, so payment is refused. The 100,00 quick amount then gives
        // 100 − 69 = 31,00 change.
        assertTrue(shown("Less than 69,00"))
        step("tap 100,00\u00a0Kč")
        assertTrue(shown("Change: 31,00"))
        step("tap Confirm payment")
        assertTrue(exactly("Paid"))
        assertTrue(shown("Change: 31,00"))
        step("tap Done · Next sale")
        assertFalse(exactly("Paid"))
    }

    @Test
    fun cardTipIsAddedToTheChargeAndShownWhenPaid() {
        signIn()
        step("tap Takeaway", "tap Fries", "tap Pay", "tap Card", "tap 10 % · +6,90\u00a0Kč")
        // 10 % of 69,00 is 6,90, so the card charge is 75,90.
        assertTrue(shown("Total 75,90\u00a0Kč (incl. tip 6,90\u00a0Kč)"))
        step("tap Paid by card")
        assertTrue(exactly("Paid"))
        assertTrue(shown("Tip: 6,90"))
    }

    @Test
    fun evenSplitTakesTheFirstShareThenTheRestClosesTheSale() {
        signIn()
        step("tap Takeaway", "tap Fries", "tap Pay", "tap Split evenly")
        assertTrue(shown("Payer 1 / 2"))
        step("tap Card", "tap Paid by card")
        // Splitting 69,00 between two payers gives the first a 35,00 share, rounded up, and leaves
        // 34,00 for the second.
        assertTrue(shown("Took 35,00\u00a0Kč — 34,00\u00a0Kč left"))
        assertTrue(shown("Payer 2 / 2"))
        step("tap Card", "tap Paid by card")
        assertTrue(exactly("Paid"))
        assertTrue(shown("69,00"))
    }

    @Test
    fun aCashiersDiscountWaitsForTheManagerPin() {
        signIn(Seed.CASHIER_EMAIL, Seed.CASHIER_PASSWORD)
        // A 10 % discount entered by a cashier holds back order creation until a manager approves.
        step("tap Takeaway", "tap Fries", "tap More", "tap Discounts", "type Amount 10", "tap % off", "tap Create order")
        assertTrue(shown("This discount needs a manager's approval"))
        assertFalse(shown("Order L-0001"))
        // After approval the held creation goes through as the first order, L-0001.
        step("type \"Manager PIN\" ${Seed.MANAGER_PIN}", "tap Approve")
        assertFalse(shown("Manager PIN needed"))
        assertTrue(shown("Order L-0001 created and sent to the kitchen"))
    }
}
