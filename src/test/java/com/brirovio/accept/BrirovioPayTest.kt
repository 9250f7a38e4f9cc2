/*
 * Runs the POS function brirovioPay end to end through the SDK against AcceptBackendStub and
 * PluginStandIn. Before each test, CardTapRun sets appContext, starts the backend, points the SDK
 * at it through the velrario.accept property, grants fine location and gives the shadow
 * LocationManager an enabled GPS provider with a recent fix. pay() runs brirovioPay on the IO
 * dispatcher while the test thread idles the main looper and answers the plugin, until the call
 * finishes or 30 seconds pass. Each scenario is its own class: a paid tap with the exact intent
 * and session token, activation before payment, a merchant with no terminal ids left, and an
 * expired session that signs in again on the next attempt.
 */
package com.brirovio.accept

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import co.velrario.pos.BrirovioOutcome
import co.velrario.pos.appContext
import co.velrario.pos.brirovioPay
import co.velrario.pos.tr
import co.velrario.pos.data.BrirovioSdkTokenDto
import com.brirovio.accept.stub.AcceptBackendStub
import com.brirovio.accept.stub.PluginStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * "Charge by card, tap on this device" through the POS's brirovioPay and the SDK's own code, against
 * the provider backend stand-in on 127.0.0.1 and the plugin stand-in (bound service and screens).
 * One class per scenario: the SDK and the POS keep their sign-in in process-wide state.
 */
abstract class CardTapRun {
    protected lateinit var app: Application
    protected lateinit var backend: AcceptBackendStub

    @Before fun start() {
        app = ApplicationProvider.getApplicationContext()
        // POS code reads its Context from this global, so it must be set before brirovioPay runs.
        appContext = app
        backend = AcceptBackendStub.start()
        System.setProperty("velrario.accept", backend.baseUrl)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix is stamped with the current wall and elapsed clocks; maxOf keeps
        // elapsedRealtimeNanos positive even if the shadow clock reads zero.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.087; longitude = 14.421; accuracy = 8f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = maxOf(1L, SystemClock.elapsedRealtimeNanos())
        })
    }

    @After fun stop() {
        System.clearProperty("velrario.accept")
        backend.stop()
    }

    /** Runs brirovioPay off the main thread while this thread plays the plugin's screens. */
    protected fun pay(plugin: PluginStandIn, created: MutableList<String>): BrirovioOutcome {
        // The payment runs off this thread because this thread owns the main looper and has to
        // keep pumping it.
        val run = CoroutineScope(Dispatchers.IO).async {
            // The token lambda returns the backend's merchant token with false; the last lambda
            // records each id it is given in created.
            brirovioPay(1500, 0, "EUR", "order-7", null, { BrirovioSdkTokenDto(backend.merchantToken(), false) }) { created += it }
        }
        // A 30 second wall-clock bound on the pumping loop.
        val deadline = System.currentTimeMillis() + 30_000
        while (!run.isCompleted && System.currentTimeMillis() < deadline) {
            // Runs whatever the SDK posted to the main thread, such as starting plugin screens.
            shadowOf(Looper.getMainLooper()).idle()
            // Replies to the plugin's next pending step, if there is one.
            plugin.answerNext()
            Thread.sleep(5)
        }
        // await returns the outcome, or rethrows whatever brirovioPay threw.
        return runBlocking { run.await() }
    }

}

@RunWith(RobolectricTestRunner::class)
class BrirovioPayTest : CardTapRun() {
    @Test
    fun cardTapOnThisDeviceIsPaidAndReconciledWithTheBackend() {
        val plugin = PluginStandIn.install(app, AcceptPluginPackages.SANDBOX, backend, ready = true)
        val created = mutableListOf<String>()

        val outcome = pay(plugin, created)

        // The callback fired exactly once, and its id is the one carried by Paid.
        assertEquals(1, created.size)
        assertEquals(BrirovioOutcome.Paid(created[0]), outcome)
        val payIntent = plugin.received.single()
        assertEquals("${AcceptPluginPackages.SANDBOX}.action.PAY", payIntent.action)
        assertEquals(1500L, payIntent.getLongExtra("com.brirovio.accept.extra.AMOUNT", 0))
        assertEquals("EUR", payIntent.getStringExtra("com.brirovio.accept.extra.CURRENCY"))
        // The order reference "order-7" passed to brirovioPay arrives as a metadata map under the
        // key order.
        assertEquals(mapOf("order" to "order-7"), payIntent.getSerializableExtra("com.brirovio.accept.extra.METADATA"))
        // The payment went out with the session token the backend issued, not the merchant's.
        val create = backend.requests.single { it.path == "/sdk/payment/create" }
        // The amount goes to the backend as the string "1500".
        assertTrue(create.body.contains("\"settlementAmount\":\"1500\""))
        // The header is a Bearer token, but not the merchant token the lambda supplied.
        assertTrue(create.authorization!!.startsWith("Bearer ") && create.authorization != "Bearer " + backend.merchantToken())
    }

}

@RunWith(RobolectricTestRunner::class)
class BrirovioActivationTest : CardTapRun() {
    @Test
    fun aTerminalNotYetActivatedIsActivatedForTheMerchantBeforeThePayment() {
        // ready = false means the terminal must be activated before a payment can be taken.
        val plugin = PluginStandIn.install(app, AcceptPluginPackages.SANDBOX, backend, ready = false)
        val created = mutableListOf<String>()

        val outcome = pay(plugin, created)

        assertEquals(BrirovioOutcome.Paid(created.single()), outcome)
        // Destructuring needs at least two intents, and takes them in the order received:
        // activation first, then payment.
        val (activate, pay) = plugin.received
        assertEquals("${AcceptPluginPackages.SANDBOX}.action.ACTIVATE_TERMINAL", activate.action)
        // The activation code is built from the backend's merchantId.
        assertEquals("activation-${backend.merchantId}", activate.getStringExtra("com.brirovio.accept.extra.ACTIVATION_CODE"))
        assertTrue(activate.getStringExtra("com.brirovio.accept.extra.CODE")!!.startsWith("handover-"))
        assertEquals(plugin.deviceId.toString(), activate.getStringExtra("com.brirovio.accept.extra.DEVICE_ID"))
        assertEquals("${AcceptPluginPackages.SANDBOX}.action.PAY", pay.action)
    }
}

@RunWith(RobolectricTestRunner::class)
class BrirovioNoTerminalIdsTest : CardTapRun() {
    @Test
    fun aMerchantWithoutTerminalIdsLeftIsToldSoAndNothingIsCharged() {
        val plugin = PluginStandIn.install(app, AcceptPluginPackages.SANDBOX, backend, ready = false)
        // With no terminal ids left, activation cannot be completed.
        backend.terminalIdsLeft = false
        val created = mutableListOf<String>()

        val outcome = pay(plugin, created)

        // tr is applied to the expected message as well, so the comparison holds in any UI
        // language.
        assertEquals(BrirovioOutcome.NotReady(tr("Quán đã dùng hết máy Brirovio được cấp — liên hệ Brirovio")), outcome)
        assertTrue(plugin.received.isEmpty())
        // Neither the created callback nor a payment-create request happened.
        assertTrue(created.isEmpty() && backend.requests.none { it.path == "/sdk/payment/create" })
    }
}

@RunWith(RobolectricTestRunner::class)
class BrirovioSessionExpiredTest : CardTapRun() {
    @Test
    fun anExpiredSessionEndsTheAttemptAndTheNextOneSignsInAgain() {
        val plugin = PluginStandIn.install(app, AcceptPluginPackages.SANDBOX, backend, ready = true)
        val created = mutableListOf<String>()
        assertTrue(pay(plugin, created) is BrirovioOutcome.Paid)
        // Invalidates the sessions the backend issued, including the one kept from the first
        // payment.
        backend.expireSessions()

        // The second attempt still uses the kept session, hits the expiry and ends as NotReady;
        // created stays at one id.
        assertEquals(BrirovioOutcome.NotReady(tr("Phiên Brirovio hết hạn — thu lại")), pay(plugin, created))
        assertEquals(1, created.size)

        assertTrue(pay(plugin, created) is BrirovioOutcome.Paid)
        // Exactly two auth/init calls: one for the first payment and one for the third, so the
        // expired session was dropped after the second attempt.
        assertEquals(2, backend.requests.count { it.path == "/sdk/auth/init" })
    }
}
