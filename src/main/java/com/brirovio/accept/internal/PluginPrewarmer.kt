/*
 * Fires a terminal warm-up only when the plugin reports ReadyForPayments. The warm-up receives the
 * current environment's plugin package and the display id resolved for the current payment
 * display. Each outcome is logged at DEBUG level, and any error thrown inside the block is caught,
 * logged and swallowed.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.AcceptLogLevel
import com.brirovio.accept.domain.data.PluginStatus

internal class PluginPrewarmer(
    private val statusSource: PluginStatusFetcher,
    private val sessionStore: ExternalIntentLauncher,
    private val sdkStateHolder: SessionStore,
    private val displayMapper: DisplayProvider,
) {
    suspend fun prewarm() {
        runCatching {
            // A failed fetch becomes null, so it is handled like any status that is not ready and
            // the warm-up is skipped.
            val pluginStatus = statusSource.fetchPluginStatus().getOrNull()
            if (pluginStatus != PluginStatus.ReadyForPayments) {
                AcceptLog.log(AcceptLogLevel.DEBUG, LogCategory.INTERNAL, null) { skippedMessage(pluginStatus) }
                // This exits only the runCatching block, so a skip is logged as skipped and not as
                // a failure.
                return@runCatching
            }
            sessionStore.warmUpTerminal(
                sdkStateHolder.currentEnvironment.pluginPackage,
                displayMapper.resolveDisplayId(PaymentDisplayHolder.current)
            )
            AcceptLog.log(AcceptLogLevel.DEBUG, LogCategory.INTERNAL, null) { warmUpFiredMessage() }
        }.onFailure { error ->
            AcceptLog.log(AcceptLogLevel.DEBUG, LogCategory.INTERNAL, null) { failureMessage(error) }
        }
    }

    private fun skippedMessage(status: PluginStatus?): String =
        "prewarm skipped; plugin status=$status"

    private fun warmUpFiredMessage(): String =
        "prewarm terminal warm-up fired"

    private fun failureMessage(error: Throwable): String =
        "prewarm terminal failed (ignored): ${error.message}"
}
