/*
 * Wraps the separately installed plugin app for host apps. Most public calls log that they were
 * invoked, delegate to one injected use case that returns a Result, log any failure at ERROR
 * level, then unwrap the Result and log the outcome. isInstalled instead checks the SDK state
 * itself before asking the install checker. activateTerminal is the one stateful path: an atomic
 * flag blocks overlapping runs, a host activity is started with the plugin's intent and a fresh
 * request id, and the call suspends until PluginEventFlows emits an event carrying that id.
 */
package com.brirovio.accept

import android.content.Context
import android.content.Intent
import com.brirovio.accept.domain.data.PluginStatus
import com.brirovio.accept.domain.data.PluginUpdateInfo
import com.brirovio.accept.internal.AcceptLog
import com.brirovio.accept.internal.ConfigPair
import com.brirovio.accept.internal.LogCategory
import com.brirovio.accept.internal.PluginAuthenticator
import com.brirovio.accept.internal.PluginEventFlows
import com.brirovio.accept.internal.PluginStatusFetcher
import com.brirovio.accept.internal.PluginUpdateChecker
import com.brirovio.accept.internal.PluginUpdateCoordinator
import com.brirovio.accept.internal.SyncCoordinator
import com.brirovio.accept.internal.plugin.ActivateTerminalHostActivity
import com.brirovio.accept.internal.unwrap
import kotlinx.coroutines.flow.first
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Represents the plugin, a separate app installed on the device.
 *
 * This class provides access to the plugin's state and management.
 */
public class AcceptPlugin internal constructor(
    private val pluginStatusUseCase: PluginStatusFetcher,
    private val pluginUpdateInfoUseCase: PluginUpdateChecker,
    private val isPluginInstalledUseCase: ConfigPair,
    private val installPluginUseCase: PluginUpdateCoordinator,
    private val activateTerminalUseCase: PluginAuthenticator,
    private val logoutPluginUseCase: SyncCoordinator,
    private val context: Context,
) {
    /**
     * Set by the one caller that wins compareAndSet in activateTerminal and cleared in its finally
     * block. It is per instance, so separate AcceptPlugin objects do not block each other.
     */
    private val activationInProgress = AtomicBoolean(false)

    /**
     * Current status of the plugin.
     */
    public suspend fun status(): PluginStatus {
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { statusCalledMessage() }
        // The failure is logged inside onFailure before unwrap runs, so the error entry is written
        // whatever unwrap then does with the failed Result.
        val status = pluginStatusUseCase.fetchPluginStatus()
            .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { statusFailedMessage() } }
            .unwrap()
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { statusResultMessage(status) }
        return status
    }

    /**
     * Returns update information for the plugin.
     *
     * @return PluginUpdateInfo for the installed plugin
     */
    public suspend fun updateInfo(): PluginUpdateInfo {
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { updateInfoCalledMessage() }
        val info = pluginUpdateInfoUseCase.checkForUpdate()
            .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { updateInfoFailedMessage() } }
            .unwrap()
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { updateInfoResultMessage(info) }
        return info
    }

    /**
     * Checks if the plugin is installed on the device.
     *
     * @return true if plugin is installed, false otherwise
     */
    public fun isInstalled(): Boolean {
        val useCase = isPluginInstalledUseCase
        // Fails with NotInitialized while the SDK is still idle.
        val result: Result<Boolean> = if (useCase.secondary.state.value is SdkState.Idle) {
            Result.failure(NotInitialized)
        } else {
            // runCatching turns any exception from reading the environment or from isPresent into
            // a failed Result, so it reaches the same ERROR log as the NotInitialized case.
            runCatching {
                // The package checked is the one from secondary's current environment at call
                // time, not a fixed name.
                useCase.primary.installChecker
                    .isPresent(useCase.secondary.currentEnvironment.pluginPackage)
            }
        }
        val installed = result
            .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { isInstalledFailedMessage() } }
            .unwrap()
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { isInstalledResultMessage(installed) }
        return installed
    }

    /**
     * Installs or updates the plugin.
     */
    public suspend fun install() {
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { installCalledMessage() }
        // Only the call and any failure are logged here; unlike status there is no success entry.
        installPluginUseCase.runUpdate().onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { installFailedMessage() } }.unwrap()
    }

    /**
     * Logs out of the plugin.
     */
    public suspend fun logout() {
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { logoutCalledMessage() }
        // Logout is delegated to syncPending on the SyncCoordinator, and its Result value is
        // discarded after the failure check.
        logoutPluginUseCase.syncPending()
            .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { logoutFailedMessage() } }
            .unwrap()
    }

    /**
     * Launches terminal activation in the plugin and waits for its result.
     * Only one activation may run at a time.
     */
    @Throws(ActivationInProgress::class, NoTidsAvailableForMerchant::class, PluginUnavailable::class)
    public suspend fun activateTerminal(): ActivateTerminalResult {
        // compareAndSet lets exactly one caller flip false to true. A concurrent caller throws
        // here, before the try, so its finally never clears the flag held by the running
        // activation.
        if (!activationInProgress.compareAndSet(false, true)) {
            throw ActivationInProgress
        }
        try {
            AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { activateTerminalCalledMessage() }
            val intent = activateTerminalUseCase.authenticatePlugin()
                .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { activateIntentFailedMessage() } }
                .unwrap()

            // resolveActivity returns null when no installed activity can handle the plugin
            // intent, so that case is reported as PluginUnavailable before anything is launched.
            if (intent.resolveActivity(context.packageManager) == null) {
                AcceptLog.error(null, { activateActivityNotFoundMessage() }, 0)
                throw PluginUnavailable
            }
            // A random UUID tags this request so its result can be picked out from the other
            // events on the shared flow.
            val requestId = UUID.randomUUID().toString()
            // The plugin intent is not started directly; it travels as an extra to
            // ActivateTerminalHostActivity together with the request id.
            val launch = Intent(context, ActivateTerminalHostActivity::class.java).apply {
                putExtra("com.brirovio.accept.extra.ACTIVATE_PLUGIN_INTENT", intent)
                putExtra("com.brirovio.accept.extra.ACTIVATE_REQUEST_ID", requestId)
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                // NEW_TASK is needed because context need not be an Activity, and Android requires
                // this flag when starting an activity from a non-Activity context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(launch)

            // first suspends until an event with the matching requestId arrives, skipping events
            // for other ids. If the coroutine is cancelled meanwhile, the finally block still
            // releases the flag.
            val result = PluginEventFlows.eventFlow
                .first { it.requestId == requestId }
            return result.result
        } finally {
            // Runs on success, exception or cancellation, so a failed or abandoned activation
            // never leaves the flag stuck at true.
            activationInProgress.set(false)
        }
    }

    private fun statusCalledMessage(): String = "plugin.status() called"
    private fun statusFailedMessage(): String = "plugin.status() failed"
    private fun statusResultMessage(status: PluginStatus): String = "plugin.status() -> $status"
    private fun updateInfoCalledMessage(): String = "plugin.updateInfo() called"
    private fun updateInfoFailedMessage(): String = "plugin.updateInfo() failed"
    private fun updateInfoResultMessage(info: PluginUpdateInfo): String = "plugin.updateInfo() -> $info"
    private fun isInstalledFailedMessage(): String = "plugin.isInstalled() failed"
    private fun isInstalledResultMessage(value: Boolean): String = "plugin.isInstalled() -> $value"
    private fun installCalledMessage(): String = "plugin.install() called"
    private fun installFailedMessage(): String = "plugin.install() failed"
    private fun logoutCalledMessage(): String = "plugin.logout() called"
    private fun logoutFailedMessage(): String = "plugin.logout() failed"
    private fun activateTerminalCalledMessage(): String = "plugin.activateTerminal() called"
    private fun activateIntentFailedMessage(): String = "plugin.activateTerminal() failed to build intent"
    private fun activateActivityNotFoundMessage(): String = "plugin.activateTerminal(): plugin activity not found"
}
