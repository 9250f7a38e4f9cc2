package com.brirovio.accept.internal.plugin

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.IntentCompat
import com.brirovio.accept.domain.data.PayFailureReason
import com.brirovio.accept.domain.data.PayResult
import com.brirovio.accept.internal.AcceptLog
import com.brirovio.accept.internal.EventBus
import com.brirovio.accept.internal.PayResultEvent
import com.brirovio.accept.internal.PayResultParser

/**
 * Hosts the plugin's full-screen payment UI and delivers its [PayResult] into [EventBus].
 *
 * OWNS  launching the plugin's payment activity via `registerForActivityResult`, parsing the
 *       result, and emitting one [PayResultEvent] into [EventBus].
 * HIDES the call to [PayResultParser.parse]; the one-emit-and-finish contract.
 * CONCURRENCY: runs on the main thread (`onCreate` and the launcher callback). No
 *              compound state, so no nested locks.
 * CONTROL FLOW: One emit, immediate `finish()`. `launcher.launch` runs only in the first
 *               `onCreate`, so a config change or restore recreates without re-firing the intent.
 */
internal class PayHostActivity : ComponentActivity() {

    /**
     * The callback delegates to handleResult, which re-reads its extras from the intent, so it
     * still works after recreation when onCreate returned early.
     */
    private val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result -> handleResult(this, result) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Config change or process restore: the launch already happened in the first onCreate;
        // re-launching here would re-fire the plugin intent. Drop the second onCreate.
        if (savedInstanceState != null) return
        // A missing id becomes an empty string; every failure path still emits one event with it.
        val callRequestId = intent.getStringExtra("com.brirovio.accept.extra.PAY_REQUEST_ID") ?: ""
        val pluginIntent = IntentCompat.getParcelableExtra(
            intent,
            "com.brirovio.accept.extra.PLUGIN_INTENT",
            Intent::class.java,
        )
        if (pluginIntent == null) {
            // Nothing to launch without a plugin intent: report INVALID_INTENT and finish.
            AcceptLog.error(null, ::startedWithoutPluginMessage, 0)
            val result = PayResult.Failed(PayFailureReason.INVALID_INTENT)
            EventBus.events.tryEmit(PayResultEvent(callRequestId, result))
            finish()
            return
        }
        try {
            launcher.launch(pluginIntent)
        } catch (e: ActivityNotFoundException) {
            // No activity handles the plugin's payment UI. Surface a deterministic failure rather
            // than crashing.
            AcceptLog.error(null, ::pluginNotFoundMessage, 0)
            // An absent handler maps to PLUGIN_UNAVAILABLE, while a missing plugin intent extra
            // above maps to INVALID_INTENT.
            val result = PayResult.Failed(PayFailureReason.PLUGIN_UNAVAILABLE)
            EventBus.events.tryEmit(PayResultEvent(callRequestId, result))
            finish()
        }
    }

    private companion object {
        private fun handleResult(
            activity: PayHostActivity,
            activityResult: ActivityResult,
        ) {
            // Read at result time rather than in onCreate, because a recreated activity skips
            // onCreate's body; empty when absent and passed to the parser as is.
            val exemptionTokenHost = activity.intent.getStringExtra("com.brirovio.accept.extra.PAYMENT_TOKEN_HOST").orEmpty()
            // orEmpty matches the ?: "" in onCreate, so the id reported here equals the one used
            // on the failure paths.
            val callRequestId = activity.intent.getStringExtra("com.brirovio.accept.extra.PAY_REQUEST_ID").orEmpty()
            // One emit then immediate finish().
            EventBus.events.tryEmit(
                PayResultEvent(
                    requestId = callRequestId,
                    result = PayResultParser.toPayResult(activityResult, exemptionTokenHost),
                ),
            )
            // Finishing right after the single emit keeps the one-event-per-launch contract.
            activity.finish()
        }

        private fun startedWithoutPluginMessage(): String =
            "PayHostActivity started without a plugin intent"

        private fun pluginNotFoundMessage(): String =
            "PayHostActivity: plugin activity not found"
    }
}
