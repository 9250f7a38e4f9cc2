/*
 * Updates or installs the plugin, depending on whether one is already present. runUpdate rejects
 * an Idle session first. If a plugin is installed, it opens the store for the plugin package, with
 * an optional custom listing URL. Otherwise it self-installs: it checks that an installer exists
 * and may install, requires an Authenticated session, fetches the latest APK description and skips
 * the install when the installed versionCode is already as new. It then stages the APK and
 * installs it with its expected SHA-256.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.AcceptLogLevel
import com.brirovio.accept.NotInitialized
import com.brirovio.accept.PluginInstallAuthRequired
import com.brirovio.accept.PluginSelfInstallUnavailable
import com.brirovio.accept.SdkState
import com.brirovio.accept.internal.install.PluginApkInstallRequest
import com.brirovio.accept.internal.install.PluginInstallerRegistry
import java.io.File

internal class PluginUpdateCoordinator(
    private val installedStore: ExternalIntentLauncher,
    private val sessionState: SessionStore,
    private val pluginDownloader: AuthenticatedAction,
    private val pluginFileSource: PluginApkLoader,
    private val versionStore: PluginInstallChecker,
) {
    suspend fun runUpdate(): Result<Unit> {
        // Only Idle counts as uninitialized; any other state goes on.
        if (sessionState.mutableState.value is SdkState.Idle) {
            return Result.failure(NotInitialized)
        }
        return if (installedStore.findInstalledPlugin() != null) {
            downloadAndRecord()
        } else {
            installPlugin()
        }
    }

    private suspend fun downloadAndRecord(): Result<Unit> {
        // A lookup that throws or returns a failure gives a null URL, and the store is still
        // opened for the package alone.
        val pluginListingUrl = runCatching {
            pluginDownloader.runIfAuthenticated().getOrNull()
        }.getOrNull()?.customListingUrl
        return runCatching {
            installedStore.openStore(
                sessionState.currentEnvironment.pluginPackage,
                pluginListingUrl,
            )
        }
    }

    private suspend fun installPlugin(): Result<Unit> {
        val installer = PluginInstallerRegistry.installer
            ?: return Result.failure(PluginSelfInstallUnavailable)
        val packageName = sessionState.currentEnvironment.pluginPackage

        // ensureCanInstall runs before the auth check, so an installer refusal is reported ahead
        // of PluginInstallAuthRequired.
        runCatching { installer.ensureCanInstall() }.onFailure { return Result.failure(it) }
        if (sessionState.mutableState.value !is SdkState.Authenticated) {
            return Result.failure(PluginInstallAuthRequired)
        }

        val describedApk = pluginFileSource.fetchLatest().getOrElse { return Result.failure(it) }
        val installedVersionCode = versionStore.getVersionCode(packageName)
        // Example: with 12 installed and 12 described, the method logs and succeeds without
        // downloading. With 11 installed, or none, it goes on to staging.
        if (installedVersionCode != null && installedVersionCode >= describedApk.versionCode) {
            AcceptLog.log(AcceptLogLevel.INFO, LogChannel.INTERNAL, null) {
                alreadyInstalledMessage(packageName, installedVersionCode)
            }
            return Result.success(Unit)
        }
        val staged = pluginFileSource.fetchIfNeeded(describedApk).getOrElse { return Result.failure(it) }
        // Install exceptions are captured into the returned Result instead of propagating.
        return runCatching {
            installer.install(
                PluginApkInstallRequest(
                    apk = staged,
                    pluginPackage = packageName,
                    versionCode = describedApk.versionCode,
                    expectedSha256 = describedApk.sha256,
                ),
            )
        }.also {
            // The staging directory is removed whether or not the install succeeded.
            File(pluginFileSource.cacheDirProvider(), "accept-plugin").deleteRecursively()
        }
    }

    private fun alreadyInstalledMessage(packageName: String, versionCode: Long?): String {
        return "plugin $packageName already at versionCode $versionCode, nothing to install"
    }
}
