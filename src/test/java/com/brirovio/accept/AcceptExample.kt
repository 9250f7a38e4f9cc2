package com.brirovio.accept

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.brirovio.accept.domain.data.PayResult
import com.brirovio.accept.domain.data.PaymentEvent
import com.brirovio.accept.domain.data.RefundReason
import com.brirovio.accept.stub.AcceptBackendStub
import com.brirovio.accept.stub.PluginStandIn
import kotlin.system.exitProcess
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The SDK as a caller uses it (not a test: surefire runs only *Test classes). `mvn -B -q test-compile
 * exec:exec@run-example` starts the provider stand-in on 127.0.0.1 and the plugin stand-in under Robolectric,
 * signs in with a merchant token the stand-in issues, takes one payment, then calls the other public calls
 * and prints what each returns (or the error it throws).
 */
fun main() {
    val result = JUnitCore().run(AcceptExample::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class AcceptExample {
    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val provider = AcceptBackendStub.start()
        System.setProperty("velrario.accept", provider.baseUrl)
        val plugin = PluginStandIn.install(app, AcceptPluginPackages.SANDBOX, provider, ready = true)
        PluginStandIn.locate(app)
        try {
            Accept.initialize(app)
            plugin.answering { Accept.auth.authenticate(provider.merchantToken()) }
            val paid = plugin.answering { Accept.payments.pay(1500, "EUR").first { it is PaymentEvent.Result } as PaymentEvent.Result }
            println("pay -> ${paid.payResult}")
            val token = (paid.payResult as PayResult.Success).paymentToken
            runBlocking {
                show("merchant.info") { Accept.merchant.info() }
                show("merchant.availableCurrencies") { Accept.merchant.availableCurrencies() }
                show("merchant.config") { Accept.merchant.config() }
                show("merchant.onboardingStatus") { Accept.merchant.onboardingStatus() }
                show("payments.status") { Accept.payments.status(token).state }
                show("payments.refund") { Accept.payments.refund(token, RefundReason.CustomerRequest) }
                show("payments.cancel") { Accept.payments.cancel(token) }
                show("plugin.updateInfo") { Accept.plugin.updateInfo() }
                show("sdk.deviceId") { Accept.sdk.deviceId() }
                show("sdk.minimumAmounts") { Accept.sdk.minimumAmounts() }
            }
        } finally {
            provider.stop()
        }
    }

    private suspend fun show(call: String, block: suspend () -> Any?) =
        println("$call -> " + try { block() } catch (e: AcceptException) { "refused: $e" })
}
