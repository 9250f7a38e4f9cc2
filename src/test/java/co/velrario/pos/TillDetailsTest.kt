/*
 * Exercises till behaviour around the sale screen: the app-update banner, the online-paused chip,
 * the two-step back exit, the layout sheet, a card-terminal payment with a tip, the cashier's
 * card-terminal message, and accepting or rejecting online orders. Back-office changes go through
 * office, which signs in over plain HTTP and sends one request with the bearer token, so server
 * state changes without the app. Some tests call PosViewModel directly through model, on the
 * activity's own instance, and others read server.db to see what was stored. step here also moves
 * the main looper 300 ms per command.
 */
package co.velrario.pos

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import co.velrario.pos.stub.BackendStub
import co.velrario.pos.stub.Seed
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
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

/** Till details on MainActivity (update nudge, paused shop, double-back exit, layout sheet, Teya, online orders), with the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class TillDetailsTest {
    companion object {
        val port = ServerSocket(0).use { it.localPort }.also { System.setProperty("velrario.api", "http://127.0.0.1:$it") }
    }

    @get:Rule val compose = createEmptyComposeRule()
    private val server = BackendStub.start(port)
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val http = HttpClient.newHttpClient()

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
        // Moves the main-looper clock 300 ms between the command and the compose settle, so work
        // posted there with a delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        compose.settle(800)
    }
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun tapRow(text: String) {
        compose.onAllNodes(hasText(text, substring = true) and hasClickAction() and !hasSetTextAction()).onFirst().performClick()
        compose.settle(800)
    }
    private fun model(act: PosViewModel.() -> Unit) {
        // ViewModelProvider on the activity returns the instance the screen already uses, so act
        // changes what is on show; the settle lets the screen catch up.
        scenario.onActivity { ViewModelProvider(it)[PosViewModel::class.java].act() }
        compose.settle(1_000)
    }
    private fun signIn(email: String = Seed.MANAGER_EMAIL, password: String = Seed.MANAGER_PASSWORD) =
        step("type Email $email", "type Password $password", "tap Sign in")

    /** The back office (or a card-terminal setup on another device), signed in as the manager. */
    private fun office(method: String, path: String, json: String = "") {
        // Every call sends a body with the given method and a JSON content type, even a GET with
        // an empty body; the Authorization header is added only when a token is passed. Returns
        // the response body as text.
        fun send(method: String, path: String, json: String, token: String?) = http.send(
            HttpRequest.newBuilder(URI("http://127.0.0.1:$port$path")).method(method, HttpRequest.BodyPublishers.ofString(json))
                .header("Content-Type", "application/json").apply { token?.let { header("Authorization", "Bearer $it") } }.build(),
            HttpResponse.BodyHandlers.ofString(),
        ).body()
        val signIn = send("POST", "/auth/sign-in", """{"email":"${Seed.MANAGER_EMAIL}","password":"${Seed.MANAGER_PASSWORD}"}""", null)
        // The token is cut from the sign-in JSON with a lazy regex; !! fails the test if the body
        // holds no token field.
        send(method, path, json, Regex("\"token\":\"(.+?)\"").find(signIn)!!.groupValues[1])
    }

    @Test
    fun theUpdateNudgeShowsOnlyForANewerRelease() {
        signIn()
        assertFalse(shown("New version"))
        // A version code one below the build's own must not show the banner; one above must.
        office("PUT", "/admin/latest-app", """{"versionCode":${BuildInfo.VERSION_CODE - 1},"versionName":"0.1.19"}""")
        model { checkAppUpdate() }
        assertFalse(shown("New version"))
        office("PUT", "/admin/latest-app", """{"versionCode":${BuildInfo.VERSION_CODE + 1},"versionName":"0.1.21"}""")
        model { checkAppUpdate() }
        assertTrue(shown("New version 0.1.21"))
    }

    @Test
    fun aPausedShopShowsTheChipUntilItResumes() {
        signIn()
        compose.settle(3_000) // the realtime socket is up and its catch-up refresh has passed
        assertFalse(shown("Online paused"))
        office("PUT", "/admin/online-ordering", """{"paused":true,"indefinite":true}""")
        compose.settle(1_500)
        assertTrue(shown("Online paused"))
        office("PUT", "/admin/online-ordering", """{"paused":false}""")
        compose.settle(1_500)
        assertFalse(shown("Online paused"))
    }

    @Test
    fun backReturnsToTheSaleThenASecondBackLeavesTheApp() {
        signIn()
        // Back from Orders returns to the sale screen, where Fries is one of the products on show.
        step("tap Orders", "back")
        assertTrue(shown("Fries"))
        step("back")
        assertTrue(shown("Swipe back again to exit"))
        step("back")
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun theLayoutSheetOpensAndTakesThePanelWidth() {
        signIn()
        step("tap Customize sale screen")
        assertTrue(shown("Order panel width"))
        // 75 is asked for, yet 60 % is shown and saved, so the width is capped at 60.
        model { setPanelPct(75) }
        assertTrue(shown("60 %"))
        step("tap Save")
        assertFalse(shown("Order panel width"))
        scenario.onActivity { assertEquals(60, ViewModelProvider(it)[PosViewModel::class.java].state.value.salePrefs.panelPct) }
    }

    @Test
    fun aTeyaPaymentNamesTheLinkedTerminalAndKeepsTheTip() {
        // One POST and three GETs on the connect endpoint, then the branch is given a store and a
        // named terminal; the payment screen must then name that terminal.
        office("POST", "/teya/connect")
        repeat(3) { office("GET", "/teya/connect") }
        office("PUT", "/teya/branches/b1", """{"storeId":"s1","storeName":"Lípa Centrum","terminalId":"tm2","terminalName":"Terasa"}""")
        signIn()
        // The 10 % tip on a 69,00 order is 6,90.
        step("tap Takeaway", "tap Fries", "tap Pay", "tap Card (Teya)", "tap 10 % · +6,90\u00a0Kč", "tap Send to terminal")
        assertTrue(shown("Waiting for payment on terminal Terasa"))
        compose.settle(4_000)
        assertTrue(shown("Tip: 6,90"))
        // The tip is stored in minor units: 6,90 is 690.
        assertEquals(690L, server.db.orders.single().payments.single().tip)
    }

    @Test
    fun aCashierOnTheCardTerminalTabSeesTheManagerOnlyMessage() {
        signIn(Seed.CASHIER_EMAIL, Seed.CASHIER_PASSWORD)
        step("tap More", "tap Card terminal")
        assertTrue(shown("Only a manager can set up the card terminal."))
    }

    @Test
    fun anOnlineOrderArrivingIsAcceptedOrRejected() {
        // %s takes each order's idempotency key, so the two posts create two separate orders,
        // L-0001 and L-0002.
        val item = """{"type":"TAKEAWAY","items":[{"productId":"p4","quantity":1}],"idempotencyKey":"%s"}"""
        office("POST", "/admin/online-orders", item.format("web-1"))
        office("POST", "/admin/online-orders", item.format("web-2"))
        signIn()
        step("tap Orders")
        tapRow("L-0001")
        step("tap Chấp nhận")
        // Index 0 is the first posted order, the one opened as L-0001.
        assertEquals("PENDING", server.db.orders[0].status)
        step("back", "tap Orders")
        tapRow("L-0002")
        step("tap Rejected", "tap Xác nhận từ chối")
        assertEquals("REJECTED", server.db.orders[1].status)
    }
}
