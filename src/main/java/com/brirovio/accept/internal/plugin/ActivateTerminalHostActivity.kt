package com.brirovio.accept.internal.plugin

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.IntentCompat
import com.brirovio.accept.ActivateTerminalFailureReason
import com.brirovio.accept.ActivateTerminalResult
import com.brirovio.accept.internal.ActivateTerminalResultEvent
import com.brirovio.accept.internal.AcceptLog
import com.brirovio.accept.internal.PluginEventFlows

/**
 * Internal host ComponentActivity that launches the plugin's Activate-Terminal UI via its
 * activity intent.
 *
 * OWNS  launch of the plugin Activate UI and correlation of the outcome by request id,
 *       then emits [ActivateTerminalResultEvent] onto the activate flow and finishes.
 * CONCURRENCY: all work on the main thread in onCreate / the registered result callback.
 * ERROR POLICY: unknown error codes resolve to [ActivateTerminalResult.Failed] with
 *               [ActivateTerminalFailureReason.UNKNOWN], or to [ActivateTerminalResult.Canceled]
 *               when the activity was canceled; they never crash the activity.
 */
internal class ActivateTerminalHostActivity : ComponentActivity() {

    /**
     * Registered as a property initializer so registration happens before the activity starts, as
     * the Activity Result API requires; on recreation the new registration receives the pending
     * result.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val requestId =
                intent.getStringExtra("com.brirovio.accept.extra.ACTIVATE_REQUEST_ID") ?: ""
            val data = result.data
            // Null when the plugin returned no data, -1 when the extra is missing; neither matches
            // a known code, so the activity result code alone then decides.
            val resultCode =
                data?.getIntExtra("com.brirovio.accept.extra.ACTIVATION_ERROR_CODE", -1)
            val outcome =
                when {
                    // RESULT_OK wins even if an error code extra is also present.
                    result.resultCode == Activity.RESULT_OK ->
                        ActivateTerminalResult.Success

                    // Known error codes are checked before RESULT_CANCELED, so a canceled result
                    // carrying code 2 reports HANDOVER_FAILED rather than Canceled.
                    resultCode == 4 ->
                        ActivateTerminalResult.Canceled

                    resultCode == 1 ->
                        ActivateTerminalResult.Failed(ActivateTerminalFailureReason.INVALID_INTENT)

                    resultCode == 2 ->
                        ActivateTerminalResult.Failed(ActivateTerminalFailureReason.HANDOVER_FAILED)

                    resultCode == 3 ->
                        ActivateTerminalResult.Failed(ActivateTerminalFailureReason.CONFIRM_FAILED)

                    resultCode == 5 ->
                        ActivateTerminalResult.Failed(ActivateTerminalFailureReason.MERCHANT_NOT_ONBOARDED)

                    // Reached only when no code 1 to 5 was returned.
                    result.resultCode == Activity.RESULT_CANCELED ->
                        ActivateTerminalResult.Canceled

                    else ->
                        ActivateTerminalResult.Failed(ActivateTerminalFailureReason.UNKNOWN)
                }
            // tryEmit never suspends, so the main-thread result callback cannot block on it.
            PluginEventFlows.events.tryEmit(
                ActivateTerminalResultEvent(
                    requestId = requestId,
                    result = outcome,
                )
            )
            finish()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreation after a config change or process restore must not relaunch the plugin; the
        // pending result still arrives through the launcher.
        if (savedInstanceState != null) return
        // A missing id becomes an empty string, and the event is still emitted with it.
        val requestId = intent.getStringExtra("com.brirovio.accept.extra.ACTIVATE_REQUEST_ID") ?: ""
        val pluginIntent = IntentCompat.getParcelableExtra(
            intent,
            "com.brirovio.accept.extra.ACTIVATE_PLUGIN_INTENT",
            Intent::class.java,
        )
        if (pluginIntent == null) {
            AcceptLog.error(null, ::startedWithoutPluginMessage, 0)
            PluginEventFlows.events.tryEmit(
                ActivateTerminalResultEvent(
                    requestId = requestId,
                    result = ActivateTerminalResult.Failed(ActivateTerminalFailureReason.INVALID_INTENT)
                )
            )
            finish()
            return
        }
        try {
            launcher.launch(pluginIntent)
        } catch (e: ActivityNotFoundException) {
            // The plugin UI Activity was not found — surface a deterministic failure rather than
            // crashing. Catching ActivityNotFoundException alone lets SecurityException propagate.
            AcceptLog.error(null, ::pluginNotFoundMessage, 0)
            // A missing plugin activity reports UNKNOWN, unlike the missing-extra case above,
            // which reports INVALID_INTENT.
            PluginEventFlows.events.tryEmit(
                ActivateTerminalResultEvent(
                    requestId = requestId,
                    result = ActivateTerminalResult.Failed(ActivateTerminalFailureReason.UNKNOWN)
                )
            )
            finish()
        }
    }

    private companion object {
        private fun startedWithoutPluginMessage(): String =
            "ActivateTerminalHostActivity started without a plugin intent"

        private fun pluginNotFoundMessage(): String =
            "ActivateTerminalHostActivity: plugin activity not found"
    }
}
