/*
 * Drives the SDK's public objects (auth, merchant, payments, plugin, sdk) against
 * AcceptBackendStub and PluginStandIn, both running in process. Before each test, AcceptRun starts
 * the provider, points the SDK at it through the velrario.accept system property, installs a ready
 * sandbox plugin and has it located. Calls that involve the plugin run inside plugin.answering, so
 * its side of the exchange is answered while they run. Each scenario is a separate class because
 * SDK sign-in is process-wide. TapToPayRun adds MainActivity, driven through Compose steps, with a
 * BackendStub on a port chosen once when its companion initializes.
 */
package com.brirovio.accept

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import co.velrario.pos.MainActivity
import co.velrario.pos.onSettle
import co.velrario.pos.settle
import co.velrario.pos.stub.BackendStub
import co.velrario.pos.stub.Seed
import co.velrario.pos.take
import com.brirovio.accept.domain.data.OnboardingState
import com.brirovio.accept.domain.data.OnboardingStatus
import com.brirovio.accept.domain.data.PayResult
import com.brirovio.accept.domain.data.PaymentEvent
import com.brirovio.accept.domain.data.PaymentState
import com.brirovio.accept.domain.data.PluginUpdateInfo
import com.brirovio.accept.domain.data.RefundReason
import com.brirovio.accept.internal.ActionDto
import com.brirovio.accept.internal.Conflict
import com.brirovio.accept.stub.AcceptBackendStub
import com.brirovio.accept.stub.PluginStandIn
import java.net.ServerSocket
import kotlinx.coroutines.flow.first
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

/**
 * The SDK's public calls as AcceptExample makes them, against the provider stand-in on 127.0.0.1 and the
 * plugin stand-in. One class per scenario: the SDK keeps its sign-in in process-wide state.
 */
abstract class AcceptRun {
    protected lateinit var app: Application
    /**
     * A new provider per test, so its request log and settings start empty each time.
     */
    protected lateinit var provider: AcceptBackendStub
    protected lateinit var plugin: PluginStandIn

    @Before fun start() {
        app = ApplicationProvider.getApplicationContext()
        provider = AcceptBackendStub.start()
        // System properties are process-wide, so stop clears this to keep later classes from
        // inheriting a dead address.
        System.setProperty("velrario.accept", provider.baseUrl)
        // ready = true skips terminal activation; compare the ready = false scenarios in
        // BrirovioPayTest.
        plugin = PluginStandIn.install(app, AcceptPluginPackages.SANDBOX, provider, ready = true)
        PluginStandIn.locate(app)
    }

    @After fun stop() {
        System.clearProperty("velrario.accept")
        provider.stop()
    }

    /**
     * initialize must precede authenticate, and both run while the plugin's replies are supplied.
     */
    protected fun signIn() = plugin.answering {
        Accept.initialize(app)
        Accept.auth.authenticate(provider.merchantToken())
    }

    /**
     * Collects the pay flow until its first Result event; any result other than Success makes the
     * cast throw, which fails the test.
     */
    protected fun pay(): String = plugin.answering {
        (Accept.payments.pay(1500, "EUR").first { it is PaymentEvent.Result } as PaymentEvent.Result).payResult
    }.let { (it as PayResult.Success).paymentToken }

    /**
     * reified lets the cast check E at run time; if the call succeeds, or throws another type, the
     * cast throws and the test fails.
     */
    protected inline fun <reified E : Throwable> refused(crossinline call: suspend () -> Any?): E =
        runBlocking { runCatching { call() } }.exceptionOrNull() as E
}

@RunWith(RobolectricTestRunner::class)
class MerchantCallsTest : AcceptRun() {
    @Test
    fun theMerchantsProfileCurrenciesAndOnboardingComeFromTheProvider() = runBlocking {
        signIn()
        // info() is nullable, so !! makes a missing profile fail the test here.
        assertEquals(provider.merchant.legalName, Accept.merchant.info()!!.legalName)
        assertEquals(listOf("CZK", "EUR"), Accept.merchant.availableCurrencies())
        assertEquals("CZK", Accept.merchant.config().currency)
        assertEquals(OnboardingStatus.ReadyForPayments, Accept.merchant.onboardingStatus())
        // Changing onboarding on the provider changes the next answer, so the status is read from
        // the provider on each call, not kept from the first one.
        provider.merchant.onboarding = ActionDto.WAITING_FOR_KYB
        assertEquals(OnboardingStatus.RequiresAction(OnboardingState.WAITING_FOR_KYB), Accept.merchant.onboardingStatus())
        // Every request names the host app's package.
        assertTrue(provider.requests.isNotEmpty() && provider.requests.all { it.callerPackage == app.packageName })
    }
}

@RunWith(RobolectricTestRunner::class)
class PaymentCallsTest : AcceptRun() {
    @Test
    fun aPaidPaymentIsRefundedAndItsStatusFollows() {
        signIn()
        val token = pay()
        runBlocking {
            assertEquals(PaymentState.SUCCESS, Accept.payments.status(token).state)
            // refund returns the new state directly, and status then reports the same state.
            assertEquals(PaymentState.REFUNDED, Accept.payments.refund(token, RefundReason.Duplicate))
            assertEquals(PaymentState.REFUNDED, Accept.payments.status(token).state)
        }
        // RefundReason.Duplicate goes out as refundReasonId 2, and single() checks that exactly
        // one refund request was sent.
        assertTrue(provider.requests.single { it.path == "/sdk/payment/refund" }.body.contains("\"refundReasonId\":2"))
    }
}

@RunWith(RobolectricTestRunner::class)
class PaymentRefusalsTest : AcceptRun() {
    @Test
    fun anUnknownTokenIsNotFoundAndACancelledPaymentIsNotRefunded() {
        signIn()
        // PaymentNotFound is compared by equality as a single value; status, cancel and refund all
        // map an unknown token to it.
        assertEquals(PaymentNotFound, refused<PaymentNotFound> { Accept.payments.status("pt_unknown") })
        assertEquals(PaymentNotFound, refused<PaymentNotFound> { Accept.payments.cancel("pt_unknown") })
        assertEquals(PaymentNotFound, refused<PaymentNotFound> { Accept.payments.refund("pt_unknown", RefundReason.CustomerRequest) })

        val token = pay()
        assertEquals(PaymentState.CANCELLED, runBlocking { Accept.payments.cancel(token) })
        // Refunding a cancelled payment surfaces as Unknown wrapping the provider's Conflict, not
        // as a dedicated error.
        assertTrue(refused<Unknown> { Accept.payments.refund(token, RefundReason.CustomerRequest) }.cause is Conflict)
        assertEquals(PaymentState.CANCELLED, runBlocking { Accept.payments.status(token).state })
    }
}

@RunWith(RobolectricTestRunner::class)
class NotSignedInTest : AcceptRun() {
    @Test
    fun callsBeforeAuthenticationAreRefusedWithoutARequest() {
        // initialize without authenticate leaves the SDK with no session.
        Accept.initialize(app)
        assertEquals(NotAuthenticated, refused<NotAuthenticated> { Accept.merchant.info() })
        assertEquals(NotAuthenticated, refused<NotAuthenticated> { Accept.merchant.config() })
        assertEquals(NotAuthenticated, refused<NotAuthenticated> { Accept.payments.status("pt_any") })
        assertEquals(NotAuthenticated, refused<NotAuthenticated> { Accept.payments.refund("pt_any", RefundReason.CustomerRequest) })
        // None of the refused calls reached the payment or onboarding routes, so they were stopped
        // before any request went out.
        assertTrue(provider.requests.none { it.path.startsWith("/sdk/payment") || it.path.startsWith("/sdk/onboarding") })
    }
}

@RunWith(RobolectricTestRunner::class)
class PluginUpdateInfoTest : AcceptRun() {
    @Test
    fun theInstalledPluginIsComparedWithTheLatestRelease() = runBlocking {
        signIn()
        assertEquals(PluginUpdateInfo.UpdateAvailable(0), Accept.plugin.updateInfo())
        provider.latestPlugin = AcceptBackendStub.Release(1, "1.0.0", "2026-10-01T09:00:00Z")
        // Replacing latestPlugin changes the answer, so each updateInfo call reads the release
        // from the provider.
        assertEquals(PluginUpdateInfo.UpToDate, Accept.plugin.updateInfo())
    }
}

@RunWith(RobolectricTestRunner::class)
class SdkCallsTest : AcceptRun() {
    @Test
    fun minimumAmountsComeFromTheProviderAndTheDeviceIdFromThePlugin() = runBlocking {
        // Set before signIn so the value is in place before any SDK call is made.
        provider.minimumAmount = 250
        signIn()
        val minimums = Accept.sdk.minimumAmounts()
        // The list follows the order the provider returns, EUR then CZK then USD, and each amount
        // carries the 250 set above.
        assertEquals(listOf("EUR", "CZK", "USD"), minimums.map { it.currency })
        assertTrue(minimums.all { it.amount == 250L })
        // deviceId is the plugin's device UUID as a string.
        assertEquals(plugin.deviceId.toString(), Accept.sdk.deviceId())
    }
}

/** Job 52: the charge sheet on MainActivity takes the card by a tap on this device. */
abstract class TapToPayRun : AcceptRun() {
    /**
     * An empty rule, because ActivityScenario launches the activity rather than the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Started in the constructor on the companion's port, which MainActivity reaches through the
     * velrario.api property.
     */
    protected val server = BackendStub.start(port)
    protected lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun launch() {
        // Each settle also answers the plugin's next pending request, so plugin steps opened from
        // the charge sheet are replied to while the UI settles.
        onSettle = { plugin.answerNext() }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.settle(1_500)
    }

    @After fun close() {
        scenario.close()
        server.stop()
    }

    /**
     * Each step string goes to take, followed by a 1000 ms settle before the next step.
     */
    protected fun step(vararg steps: String) = steps.forEach { compose.take(it, scenario); compose.settle(1_000) }
    protected fun shown(text: String, substring: Boolean = true) = compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    protected fun chargeByTap() {
        step("type Email ${Seed.MANAGER_EMAIL}", "type Password ${Seed.MANAGER_PASSWORD}", "tap Sign in")
        step("tap Takeaway", "tap Fries", "tap Pay", "tap Tap to pay", "tap Charge by tap to pay", "wait 3000")
    }

    companion object {
        /**
         * ServerSocket(0) picks a free port and closes at once, leaving it for the stub; the
         * property is set as the companion initializes, before MainActivity launches.
         */
        val port = ServerSocket(0).use { it.localPort }.also { System.setProperty("velrario.api", "http://127.0.0.1:$it") }
    }
}

@RunWith(RobolectricTestRunner::class)
class TapToPayTest : TapToPayRun() {
    @Test
    fun aCardTapOnTheChargeSheetIsPaidAndRecorded() {
        chargeByTap()
        // substring = false requires a node whose text is exactly "Paid".
        assertTrue(shown("Paid", substring = false))
        // The POS backend recorded exactly one order with exactly one payment under the card
        // provider's code.
        assertEquals("BRIROVIO", server.db.orders.single().payments.single().provider)
        // Exactly one intent reached the plugin: the sandbox PAY action.
        assertEquals("${AcceptPluginPackages.SANDBOX}.action.PAY", plugin.received.single().action)
    }
}

@RunWith(RobolectricTestRunner::class)
class TapToPayDeclinedTest : TapToPayRun() {
    @Test
    fun aDeclinedCardLeavesTheSaleUnpaidWithTheReason() {
        // With declines set, the plugin answers the pay request with a decline.
        plugin.declines = true
        chargeByTap()
        assertTrue(shown("Card declined — try another card or another method"))
        // No change line appears, so the sale was not completed.
        assertFalse(shown("Change:"))
        // No payment was recorded on any order.
        assertTrue(server.db.orders.all { it.payments.isEmpty() })
    }
}
