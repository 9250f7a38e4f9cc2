// Stand-in for the separately installed plugin app (the SoftPOS terminal the SDK com.brirovio.accept
// drives), which cannot be had here. Under Robolectric it (1) makes the plugin package "installed"
// with its PAY and ACTIVATE_TERMINAL activities, (2) serves the plugin's bound service in process
// (a Binder speaking the SDK's transactions: 1 status, 2 logout, 3 theme, 4 info), and (3) plays the
// plugin's screens: it answers the host activities the SDK starts, approving (or, when told to,
// declining) the payment with the backend stand-in or activating the terminal for the backend's merchant.
// [locate] gives the device the location fix the SDK asks for before a payment.
package com.brirovio.accept.stub

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import com.brirovio.accept.internal.plugin.ActivateTerminalHostActivity
import com.brirovio.accept.internal.plugin.PayHostActivity
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PluginStandIn private constructor(private val app: Application, val packageName: String, private val backend: AcceptBackendStub) {
    /** The plugin's bound service; not attached as a local interface, so the SDK marshals through its proxy. */
    inner class Service : Binder() {
        @Volatile var status = "not_authenticated"
        @Volatile var merchantId: String? = null
        @Volatile var themeJson: String? = null

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.enforceInterface(DESCRIPTOR)
            when (code) {
                1 -> reply!!.answer(Bundle().apply {
                    putString("status", status)
                    merchantId?.let { putString("merchant_id", it) }
                    putString("device_id", deviceId.toString())
                })
                2 -> { status = "not_authenticated"; merchantId = null; reply?.writeNoException() }
                3 -> themeJson = data.readString()
                4 -> reply!!.answer(Bundle().apply { putString("device_id", deviceId.toString()) })
                else -> return super.onTransact(code, data, reply, flags)
            }
            return true
        }

        private fun Parcel.answer(bundle: Bundle) { writeNoException(); writeInt(1); bundle.writeToParcel(this, 0) }
    }

    /** The plugin's own device id: a name-based (version 5) UUID, as the SDK requires. */
    val deviceId: UUID = uuid5("$packageName/device")
    val service = Service()
    /** The plugin intents the SDK sent, in order (PAY and ACTIVATE_TERMINAL). */
    val received = mutableListOf<Intent>()
    /** True: the card is declined (error code 5) and the backend marks the payment FAILED. */
    @Volatile var declines = false

    /** Answers the next screen the SDK opened; returns the plugin action it answered, or null. */
    fun answerNext(): String? {
        val started = shadowOf(app).nextStartedActivity ?: return null
        return when (started.component?.className) {
            PayHostActivity::class.java.name -> reply(PayHostActivity::class.java, started) { plugin ->
                val token = plugin.getStringExtra("com.brirovio.accept.extra.PAYMENT_TOKEN")!!
                if (declines) {
                    backend.decline(token)
                    Activity.RESULT_CANCELED to Intent().putExtra("com.brirovio.accept.extra.PAYMENT_ERROR_CODE", 5)
                } else {
                    backend.approve(token)
                    Activity.RESULT_OK to Intent().putExtra("com.brirovio.accept.extra.PAYMENT_AUTH_CODE", "A" + plugin.getLongExtra("com.brirovio.accept.extra.AMOUNT", 0))
                }
            }
            ActivateTerminalHostActivity::class.java.name -> reply(ActivateTerminalHostActivity::class.java, started) {
                status = "ready"
                Activity.RESULT_OK to Intent()
            }
            else -> null
        }
    }

    private var status: String
        get() = service.status
        set(value) { service.status = value; service.merchantId = backend.merchantId }

    /** Runs [block] off the main thread while this thread plays the plugin's screens (at most 30 s). */
    fun <T> answering(block: suspend () -> T): T {
        val run = CoroutineScope(Dispatchers.IO).async { block() }
        val deadline = System.currentTimeMillis() + 30_000
        while (!run.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            answerNext()
            Thread.sleep(5)
        }
        return runBlocking { run.await() }
    }

    private fun reply(host: Class<out Activity>, started: Intent, answer: (Intent) -> Pair<Int, Intent>): String {
        val activity = Robolectric.buildActivity(host, started).setup().get()
        val forResult = shadowOf(activity).nextStartedActivityForResult
        received += forResult.intent
        val (code, data) = answer(forResult.intent)
        shadowOf(activity).receiveResult(forResult.intent, code, data)
        return forResult.intent.action!!
    }

    private fun install(ready: Boolean): PluginStandIn {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = this@PluginStandIn.packageName
            longVersionCode = 1
            applicationInfo = ApplicationInfo().apply { packageName = this@PluginStandIn.packageName; enabled = true }
        })
        for (action in listOf("PAY", "ACTIVATE_TERMINAL", "WARM_UP")) {
            val component = ComponentName(packageName, "$packageName.$action")
            pm.addActivityIfNotPresent(component)
            pm.addIntentFilterForActivity(component, IntentFilter("$packageName.action.$action").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("$packageName.action.STATUS").setPackage(packageName), ComponentName(packageName, "$packageName.Status"), service,
        )
        if (ready) status = "ready"
        return this
    }

    companion object {
        private const val DESCRIPTOR = "com.brirovio.accept.plugin.IAcceptService"

        /** Installs the plugin [packageName]; [ready] = already activated for the backend's merchant. */
        fun install(app: Application, packageName: String, backend: AcceptBackendStub, ready: Boolean) =
            PluginStandIn(app, packageName, backend).install(ready)

        /** The device side of a payment: location permission granted, GPS on, a fresh last-known fix (Prague). */
        fun locate(app: Application) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            val lm = app.getSystemService(LocationManager::class.java)
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 50.087; longitude = 14.421; accuracy = 8f; time = System.currentTimeMillis()
                elapsedRealtimeNanos = maxOf(1L, SystemClock.elapsedRealtimeNanos())
            })
        }

        private fun uuid5(name: String): UUID {
            val b = MessageDigest.getInstance("SHA-1").digest(name.toByteArray())
            b[6] = (b[6].toInt() and 0x0f or 0x50).toByte()
            b[8] = (b[8].toInt() and 0x3f or 0x80).toByte()
            var hi = 0L; var lo = 0L
            for (i in 0 until 8) hi = hi shl 8 or (b[i].toLong() and 0xff)
            for (i in 8 until 16) lo = lo shl 8 or (b[i].toLong() and 0xff)
            return UUID(hi, lo)
        }
    }
}
