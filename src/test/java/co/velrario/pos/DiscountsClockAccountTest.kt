package co.velrario.pos

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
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

/** The Discounts, Clock and Account tabs on MainActivity, with the backend stand-in on one port per class. */
@RunWith(RobolectricTestRunner::class)
class DiscountsClockAccountTest {
    companion object {
        val port = ServerSocket(0).use { it.localPort }.also { System.setProperty("velrario.api", "http://127.0.0.1:$it") }
    }

    @get:Rule val compose = createEmptyComposeRule()
    private val server = BackendStub.start(port)
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Gives the login screen time to compose before the first step types into it.
        compose.settle(1_500)
    }

    @After fun stop() {
        scenario.close()
        server.stop()
    }

    /** Each step, then the main looper's clock moves on (the quote waits out its debounce) and replies land. */
    private fun step(vararg steps: String) = steps.forEach {
        // The returned scenario is dropped, which holds only because no step here is `restart`.
        compose.take(it, scenario)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        compose.settle(800)
    }
    /**
     * The match is by substring, so an amount counts as shown even inside a longer line, such as a
     * total.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Needs an exact text match. It is false both when the button is disabled and when it is
     * absent.
     */
    private fun enabled(text: String) = compose.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty()
    /**
     * The password is a parameter so that, after a change, the account test can sign in again with
     * the new one.
     */
    private fun signIn(password: String = Seed.MANAGER_PASSWORD) =
        step("type Email ${Seed.MANAGER_EMAIL}", "type Password $password", "tap Sign in")

    @Test
    fun aRestaurantDiscountFromTheListIsQuotedOnTheSale() {
        signIn()
        step("tap Takeaway", "tap Fries", "tap More", "tap Discounts", "tap Stálý host 10 %")
        assertTrue(shown("−6,90"))
    }

    @Test
    fun aManualAmountOffIsAppliedThenRemoved() {
        signIn()
        // The amount is typed before the button is tapped, because the button applies whatever the
        // field holds.
        step("tap Takeaway", "tap Fries", "tap More", "tap Discounts", "type Amount 20", "tap Amount off")
        assertTrue(shown("−20,00"))
        // Removing the discount and then starting a new order must leave no "−20,00" anywhere on
        // screen.
        step("tap More", "tap Discounts", "tap Remove discount", "tap New order")
        assertFalse(shown("−20,00"))
    }

    @Test
    fun theClockTakesTheMembersPinToClockInAndStartABreak() {
        signIn()
        step("tap More", "tap Time clock", "tap Marta Nováková", "type PIN 0000", "tap Clock in")
        // A wrong PIN is refused first, then the seeded PIN clocks the member in.
        assertTrue(shown("Wrong PIN"))
        step("type PIN ${Seed.MANAGER_PIN}", "tap Clock in")
        assertTrue(shown("Clocked in at"))
        // Tapping the same member again once they are clocked in offers the break instead of
        // clock-in.
        step("tap Marta Nováková", "type PIN ${Seed.MANAGER_PIN}", "tap Start break")
        assertTrue(shown("On break since"))
    }

    @Test
    fun accountShowsWhoIsSignedInAndChangesThePinAndThePassword() {
        signIn()
        step("tap More", "tap Account")
        assertTrue(shown("Marta Nováková") && shown("Role: Manager") && shown("Branch: b1"))
        // The labels are quoted because they contain spaces, which take's `type` parser needs in
        // order to split label from text.
        step("type \"Current PIN\" ${Seed.MANAGER_PIN}", "type \"New PIN (6 digits)\" 654321", "tap Save PIN")
        assertTrue(shown("PIN saved"))
        step("type \"Current password\" ${Seed.MANAGER_PASSWORD}", "type \"New password\" newpass123",
            "type \"Repeat the new password\" newpass123", "tap Change password")
        assertTrue(shown("Password changed"))
        step("tap More", "tap Sign out")
        // Signing in with the new password, and reaching the sale screen with Fries on it, proves
        // that the change reached the backend.
        signIn("newpass123")
        assertTrue(shown("Fries"))
    }

    @Test
    fun accountRefusesAFiveDigitPinAndAWrongCurrentPassword() {
        signIn()
        step("tap More", "tap Account", "type \"Current PIN\" ${Seed.MANAGER_PIN}", "type \"New PIN (6 digits)\" 12345")
        // Five digits are too few for a new PIN, so the save button stays disabled rather than
        // showing an error.
        assertFalse(enabled("Save PIN"))
        step("type \"Current password\" wrong-one", "type \"New password\" newpass123",
            "type \"Repeat the new password\" newpass123", "tap Change password")
        assertTrue(shown("The current password is wrong"))
    }

    @Test
    fun theLanguageButtonSwitchesTheApp() {
        signIn()
        // The language button shows the current code, EN before the switch and CS after it. The
        // test then switches back to English without asserting anything.
        step("tap More", "tap Account", "tap EN", "tap Čeština")
        assertTrue(shown("Změnit heslo"))
        step("tap CS", "tap English")
    }
}
