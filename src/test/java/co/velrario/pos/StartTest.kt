/*
 * Drives MainActivity under Robolectric through sign-in, password reset, session restore and
 * expiry, sign-out, language switching, the error bar and the splash. It runs against a
 * BackendStub server on a port chosen once per class. The companion object picks a free port and
 * publishes it in the API system property before any instance exists, so every test and relaunch
 * reaches the same address. Each test launches the activity in launch, issues text commands
 * through step, and checks visible text with shown. stop closes the activity and whatever server
 * the field holds, so a test that swaps the server must leave one in the field.
 */
package co.velrario.pos

import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import co.velrario.pos.stub.BackendStub
import co.velrario.pos.stub.Seed
import java.net.ServerSocket
import java.time.Duration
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

/** The start's jobs on MainActivity, with the backend stand-in on one port per class (the app reads it once). */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        /**
         * Opening and closing a ServerSocket on port 0 takes a free port from the OS and releases
         * it again, so BackendStub can bind it. Being in the companion, this runs once for the
         * class, not once per test.
         */
        val port = ServerSocket(0).use { it.localPort }.also { System.setProperty("velrario.api", "http://127.0.0.1:$it") }
    }

    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A var because lostSessionSignsOutAfterTheChecks and
     * refreshWithTheBackendDownShowsTheErrorBar replace it with a new server on the same port;
     * stop stops whichever server is current.
     */
    private var server = BackendStub.start(port)
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.settle(1_500)
    }

    @After fun stop() {
        scenario.close()
        server.stop()
    }

    /**
     * Each command string goes to compose.take against the current scenario, then an 800 ms settle
     * runs before the next command.
     */
    private fun step(vararg steps: String) = steps.forEach { compose.take(it, scenario); compose.settle(800) }
    /**
     * Substring match, so a node counts when its text only contains the given words, as with "If
     * this email has an account".
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun signIn(password: String = Seed.MANAGER_PASSWORD) =
        step("type Email ${Seed.MANAGER_EMAIL}", "type Password $password", "tap Sign in")

    @Test
    fun signInOpensTheTill() {
        signIn()
        assertTrue(shown("New order"))
        assertTrue(shown("Tables"))
        assertFalse(shown("Sign in"))
    }

    @Test
    fun emptyOrWrongPasswordKeepsTheLoginScreen() {
        // No password is typed here: the screen must stay on sign-in and must not show the
        // wrong-credentials message, which appears only after the real attempt below.
        step("type Email ${Seed.MANAGER_EMAIL}", "tap Sign in")
        assertTrue(shown("Sign in"))
        assertFalse(shown("Wrong email or password"))
        signIn("wrong")
        assertTrue(shown("Wrong email or password"))
        step("tap Close")
        assertFalse(shown("Wrong email or password"))
    }

    @Test
    fun passwordResetSendsTheLink() {
        step("type Email ${Seed.MANAGER_EMAIL}", "tap Forgot password?", "tap Gửi yêu cầu")
        assertTrue(shown("If this email has an account"))
    }

    @Test
    fun savedSessionIsRestoredAtStart() {
        signIn()
        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.settle(2_000)
        assertTrue(shown("New order"))
    }

    @Test
    fun lostSessionSignsOutAfterTheChecks() {
        signIn()
        // A fresh backend on the same port knows no token: every call now answers 401.
        server.stop()
        server = BackendStub.start(port)
        step("tap Reload")
        // idleFor moves Robolectric's main-looper clock, so work posted there with a delay can
        // run; the compose settle alone does not move that clock. Thirty rounds of one second give
        // it about 30 s before the check.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            compose.settle(100)
        }
        assertTrue(shown("Your session expired"))
        assertTrue(shown("Sign in"))
    }

    @Test
    fun signOutReturnsToLogin() {
        signIn()
        step("tap More", "tap Sign out")
        assertTrue(shown("Sign in"))
    }

    @Test
    fun languageSwitchRetranslatesTheScreen() {
        step("tap EN", "tap Čeština")
        assertTrue(shown("Přihlásit se"))
    }

    @Test
    fun refreshWithTheBackendDownShowsTheErrorBar() {
        signIn()
        server.stop()
        step("tap Reload")
        assertTrue(shown("Close"))
        step("tap Close")
        assertFalse(shown("Close"))
        // The field must hold a server for stop to close, so a new one is started once the error
        // bar has been checked.
        server = BackendStub.start(port)
    }

    @Test
    fun splashCoversTheStartThenGoes() {
        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Advancing the compose clock by only 100 ms catches the start while the splash is still
        // up: two nodes carry that content description then, and one remains after the 1 500 ms
        // settle.
        compose.mainClock.advanceTimeBy(100)
        assertEquals(2, compose.onAllNodes(hasContentDescription("Velrario")).fetchSemanticsNodes().size)
        compose.settle(1_500)
        assertEquals(1, compose.onAllNodes(hasContentDescription("Velrario")).fetchSemanticsNodes().size)
    }
}
