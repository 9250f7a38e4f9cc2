/*
 * Chooses among three routes to an update answer: the plugin's own check when both install lookups
 * report Play, a version-code comparison against fetched release metadata, or the plugin's own
 * check again when that metadata is missing. Any exception from the plugin query comes back as a
 * failed Result rather than being thrown.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.AcceptLogLevel
import com.brirovio.accept.NotInitialized
import com.brirovio.accept.SdkState
import com.brirovio.accept.domain.data.PluginUpdateInfo

/**
 * Reports whether the installed plugin has a newer version available.
 */
internal class PluginUpdateChecker(
    private val playSource: PluginChecker,
    private val sdkState: SdkStateHolder,
    private val fallbackChecker: PluginApkLoader,
    private val installSources: PluginInstallChecker,
    private val installSourceProvider: ExternalIntentLauncher,
) {
    suspend fun checkForUpdate(): Result<PluginUpdateInfo> {
        // Nothing else is consulted until the SDK has left the Idle state.
        if (sdkState.state.value is SdkState.Idle) return Result.failure(NotInitialized)
        val packageName = sdkState.currentEnvironment.pluginPackage

        // When both install sources report Play, the plugin itself is asked for update info.
        val stamp = installSources.findPlayStoreInstaller(packageName)
        if (stamp == InstallSources.PLAY && installSourceProvider.findInstalledPlugin() == InstallSources.PLAY) {
            AcceptLog.log(AcceptLogLevel.DEBUG, LogChannel.INTERNAL, null) { playInstallMessage() }
            return runCatching { playSource.getPluginUpdateInfo(packageName) }
        }

        // Otherwise the installed version is compared with the release metadata, if available.
        val remote = fallbackChecker.fetchLatest().getOrNull()
        if (remote != null) {
            val installed = installSources.getVersionCode(packageName)
            // Installed 12 against remote 12 gives UpToDate; 11, or a null installed code, gives
            // UpdateAvailable(0).
            return Result.success(
                if (installed != null && installed >= remote.versionCode) PluginUpdateInfo.UpToDate
                else PluginUpdateInfo.UpdateAvailable(0)
            )
        }

        // This is reached when fetchLatest fails or yields null; getOrNull discards that failure,
        // so only this log marks it.
        AcceptLog.log(AcceptLogLevel.DEBUG, LogChannel.INTERNAL, null) { fallbackMessage() }
        return runCatching { playSource.getPluginUpdateInfo(packageName) }
    }

    private companion object {
        fun playInstallMessage(): String =
            "plugin was installed from ${InstallSources.PLAY}, asking it for update info"

        fun fallbackMessage(): String =
            "plugin release metadata unavailable, falling back to the plugin's own check"
    }
}
