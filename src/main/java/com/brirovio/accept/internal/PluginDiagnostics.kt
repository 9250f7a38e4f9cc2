/*
 * Produces human-readable text about plugin packages from PackageManager queries, turning failures
 * into text so callers can log results directly. diagnose combines service-resolution counts, the
 * app enabled setting, the installed version and installer, and the same install data for the
 * other environments. recordBaseline keeps the last install-and-enabled string per package in a
 * shared cache and logs only when that string changes.
 */
package com.brirovio.accept.internal

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.brirovio.accept.AcceptLogLevel

/**
 * Package-manager diagnostics for plugin packages: resolved services, enabled state and
 * installed version, plus a logged baseline of the install/enabled state per package.
 */
internal class PluginDiagnostics(private val context: Context) {
    /**
     * Keyed by package name, holding the last string built by recordBaseline; no other method
     * touches it.
     */
    private val baselines = ConcurrentCache()

    /** Compact resolver/install summary for a package and service action. */
    fun diagnose(packageName: String, action: String): String = try {
        buildString {
            append("action=").append(action)
            // Flags 0 counts only enabled services, while the next query adds
            // MATCH_DISABLED_COMPONENTS; a result such as 0 versus 1 points to a disabled service
            // component.
            append(" resolvedServices=").append(countResolvedServices(packageName, action, 0))
            append(" includingDisabled=")
                .append(countResolvedServices(packageName, action, PackageManager.MATCH_DISABLED_COMPONENTS))
            append(" appEnabled=").append(appEnabledSetting(packageName))
            append(" installed=").append(installedVersion(packageName))
            append(" otherEnvironments=[").append(describeOtherEnvironments(packageName)).append(']')
        }
    } catch (
        @Suppress("TooGenericExceptionCaught") e: Exception,
    ) {
        "diagnostics unavailable: $e"
    }

    /**
     * Treats each environment's baseUrl as a package name and drops the one equal to packageName,
     * so three environments with one match yield two "name=version" pairs joined by ", ".
     */
    fun describeOtherEnvironments(packageName: String): String =
        (SdkEnvironment.entries.map(SdkEnvironment::baseUrl).filterNot { it == packageName })
            .joinToString { "$it=${installedVersion(it)}" }

    /** `applicationEnabledSetting`, human-readable. */
    fun appEnabledSetting(packageName: String): String = try {
        // Any value outside the five listed constants becomes "unknown"; a thrown exception, such
        // as the one for a package that does not exist, becomes "error(SimpleName)".
        when (context.packageManager.getApplicationEnabledSetting(packageName)) {
            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT -> "default"
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> "enabled"
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED -> "disabled"
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER -> "disabled-by-user"
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED -> "disabled-until-used"
            else -> "unknown"
        }
    } catch (
        @Suppress("TooGenericExceptionCaught") e: Exception,
    ) {
        "error(${e.javaClass.simpleName})"
    }

    /**
     * Logs at info whenever a package's install/enabled state differs from the one last
     * recorded for it.
     */
    fun recordBaseline(packageName: String) {
        val current = try {
            "installed=${installedVersion(packageName)} appEnabled=${appEnabledSetting(packageName)}"
        } catch (
            @Suppress("TooGenericExceptionCaught") e: Exception,
        ) {
            "baseline unavailable: $e"
        }
        // put hands back the previous string, so the log fires the first time a package is seen
        // (previous null) and on every change, but stays silent while the state repeats.
        if (baselines.cache.put(packageName, current) != current) {
            AcceptLog.log(
                AcceptLogLevel.INFO,
                LogChannel.INTERNAL,
                null,
            ) { "plugin baseline $packageName: $current" }
        }
    }

    /** Number of services in [packageName] that resolve [action], or the error's type. */
    private fun countResolvedServices(packageName: String, action: String, flags: Int): String = try {
        // setPackage limits resolution to that one package; the size of the returned list becomes
        // the text, for example "1".
        context.packageManager.queryIntentServices(
            Intent(action).setPackage(packageName),
            flags,
        ).size.toString()
    } catch (
        @Suppress("TooGenericExceptionCaught") e: Exception,
    ) {
        "error(${e.javaClass.simpleName})"
    }

    /**
     * Produces "versionName(longVersionCode) via installer", or "no" when the package is not
     * installed; other exception types propagate to the caller.
     */
    private fun installedVersion(packageName: String): String = try {
        val info = context.packageManager.getPackageInfo(packageName, 0)
        // A missing install source is caught separately so the version is still reported, with
        // "unknown installer".
        val installer = try {
            context.packageManager.getInstallSourceInfo(packageName).installingPackageName
        } catch (
            @Suppress("SwallowedException") e: PackageManager.NameNotFoundException,
        ) {
            null
        }
        "${info.versionName}(${info.longVersionCode}) via ${installer ?: "unknown installer"}"
    } catch (
        @Suppress("SwallowedException") e: PackageManager.NameNotFoundException,
    ) {
        "no"
    }
}
