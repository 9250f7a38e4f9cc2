/*
 * Drives the Shift tab of MainActivity through Compose steps against a backend started per test.
 * Tests cover opening and closing a shift, cash movements, Z report reprint and the tax report
 * PDF. Each test signs in as the manager through the screen. Setup the screen would take many
 * steps for goes through model to the activity's PosViewModel, and checks read on-screen text,
 * with the main looper's clock idled after each step.
 */
package co.velrario.pos

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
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

/** The Shift tab on MainActivity, with the backend stand-in on one port per class. */
@RunWith(RobolectricTestRunner::class)
class ShiftTest {
    companion object {
        /**
         * Set once per class, before the activity builds its ApiClient, so the app reaches the
         * backend on this port.
         */
        val port = ServerSocket(0).use { it.localPort }.also { System.setProperty("velrario.api", "http://127.0.0.1:$it") }
    }

    @get:Rule val compose = createEmptyComposeRule()
    private val server = BackendStub.start(port)
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.settle(1_500)
    }

    @After fun stop() {
        scenario.close()
        server.stop()
    }

    private fun step(vararg steps: String) = steps.forEach {
        compose.take(it, scenario)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        compose.settle(800)
    }
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun enabled(text: String) = compose.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty()
    private fun model(act: PosViewModel.() -> Unit) {
        scenario.onActivity { ViewModelProvider(it)[PosViewModel::class.java].act() }
        compose.settle(1_000)
    }
    private fun signIn() = step("type Email ${Seed.MANAGER_EMAIL}", "type Password ${Seed.MANAGER_PASSWORD}", "tap Sign in")

    /** A shift opened with 1 000 and closed at once, counted 1 000; the Shift tab then shows its Z report. */
    private fun closedShift() {
        signIn()
        model { openShift("1000") }
        // The counted cash equals the float, so the shift closes with nothing in it and yields the
        // first Z report.
        model { closeShift("1000", "") }
        step("tap Shift")
        assertTrue(shown("Z report Z-0001"))
    }

    @Test
    fun aCashSaleAfterOpeningAShiftShowsItsChangeAndClosingCountsIt() {
        signIn()
        step("tap Shift", "type \"Opening float\" 1000", "tap Open shift")
        assertTrue(shown("Shift open"))
        assertTrue(shown("Marta"))
        step("tap New order", "tap Takeaway", "tap Fries", "tap Pay", "tap Cash",
            "type \"Cash given (empty = exact)\" 100", "tap Confirm payment")
        assertTrue(shown("Change: 31,00"))
        step("tap Done · Next sale", "tap Shift")
        assertTrue(shown("69,00"))
        // The 1 000 float plus the 69,00 cash sale gives 1 069,00 expected cash, written with a
        // no-break space as the screen groups it.
        assertTrue(shown("1\u00a0069,00"))
        // The second Close shift tap confirms in the dialog that also prints the Z report.
        step("type \"Counted cash\" 1069", "tap Close shift", "tap Close shift & print Z report")
        assertTrue(shown("Z report Z-0001"))
        assertTrue(shown("Expected cash"))
        assertTrue(shown("1\u00a0069,00"))
        assertTrue(shown("No shift open"))
    }

    @Test
    fun cashInAndOutAreListedAndMoveTheExpectedCash() {
        signIn()
        model { openShift("0") }
        step("tap Shift", "tap + Cash in", "type Amount 200", "type Reason float top-up", "tap Confirm")
        step("tap − Cash out", "type Amount 50", "type Reason supplier", "tap Confirm")
        assertTrue(shown("float top-up"))
        assertTrue(shown("+200,00"))
        assertTrue(shown("−50,00"))
        // A zero float plus 200 in less 50 out gives 150,00.
        assertTrue(shown("150,00"))
    }

    @Test
    fun reprintingTheZReportSaysThereIsNoBuiltInPrinter() {
        closedShift()
        step("tap Reprint Z report")
        // Robolectric has no built-in printer, so the reprint ends in the print error.
        assertTrue(shown("Print error: Không tìm thấy máy in Sunmi trên máy này"))
    }

    @Test
    fun theTaxReportOpensAsAPdfThroughTheFileProvider() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Registers a viewer for ACTION_VIEW of application/pdf so the app finds an activity to
        // hand the report to.
        val viewer = ComponentName("org.example.pdf", "org.example.pdf.View")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(viewer)
            addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addDataType("application/pdf")
            })
        }
        closedShift()
        step("tap Tax report for this shift")
        // Other activities may have been started first, so this skips to the first VIEW intent.
        val sent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals("application/pdf", sent.type)
        // The PDF is passed as a content URI under the app's FileProvider authority.
        assertEquals("co.velrario.pos.files", sent.data?.authority)
        assertFalse(shown("Cannot open the PDF"))
    }

    @Test
    fun unparseableFloatZeroMovementAndUnparseableCountAreRefusedAndNothingIsSent() {
        signIn()
        // 10,5,0 does not parse as one amount, so opening is refused and no shift exists.
        step("tap Shift", "type \"Opening float\" 10,5,0", "tap Open shift")
        assertTrue(shown("Invalid opening float"))
        assertTrue(shown("No shift open"))
        model { openShift("0") }
        step("tap + Cash in", "type Amount 0", "type Reason test")
        // The dialog keeps Confirm off for a zero amount. The direct view-model call below shows
        // the same rule holds when the dialog is bypassed.
        assertFalse(enabled("Confirm"))
        model { addCashMovement("IN", "0", "test") {} }
        assertTrue(shown("Invalid amount"))
        // Reloading from the backend shows that no zero movement was recorded.
        model { refreshShiftNow() }
        assertFalse(shown("+0,00"))
        // 12.345 is refused as a counted amount, and after a reload the shift is still open.
        step("tap Cancel", "type \"Counted cash\" 12.345", "tap Close shift", "tap Close shift & print Z report")
        assertTrue(shown("Invalid counted amount"))
        model { refreshShiftNow() }
        assertTrue(shown("Shift open"))
    }
}
