/*
 * Asks the PackageManager about a plugin package: who installed it, its version code, and whether
 * a usable copy exists. isPresent sorts the package into one of four presence states using up to
 * two lookups, logs the state, and returns that state's usability flag.
 */
package com.brirovio.accept.internal

import android.content.Context
import android.content.pm.PackageManager
import com.brirovio.accept.AcceptLogLevel

/** Installed vs enabled vs resolvable for a plugin APK, and which source it came from. */
internal class PluginInstallChecker(private val context: Context) {

    /** The install source of [packageName] when the Play Store installed it, else `null`. */
    fun findPlayStoreInstaller(packageName: String): InstallSources? {
        // A missing package and a SecurityException both become a null installer, so the method
        // returns null instead of throwing.
        val installer =
            try {
                context.packageManager.getInstallSourceInfo(packageName).installingPackageName
            } catch (_: PackageManager.NameNotFoundException) {
                null
            } catch (_: SecurityException) {
                null
            }
        // The predicate checks only the installer, so a Play Store installer yields the first
        // declared InstallSources entry, and any other or null installer yields null.
        return InstallSources.entries.firstOrNull { "com.android.vending" == installer }
    }

    /** The installed version code of [packageName], or `null` when it is not visible. */
    fun getVersionCode(packageName: String): Long? {
        val info =
            try {
                context.packageManager.getPackageInfo(packageName, 0)
            } catch (_: PackageManager.NameNotFoundException) {
                null
            }
        return info?.longVersionCode
    }

    /**
     * True when an enabled copy of [packageName] is installed for this user and visible to this process.
     * Requires the app to declare <queries><package/></queries>: API 30+ package visibility hides
     * other packages by default.
     */
    fun isPresent(packageName: String): Boolean {
        // A result from this flagless lookup means the package is visible to this process for the
        // current user.
        val visibleToThisUser =
            try {
                context.packageManager.getPackageInfo(packageName, 0)
            } catch (_: PackageManager.NameNotFoundException) {
                null
            }

        // Only when the plain lookup fails does a wider lookup include packages that were
        // uninstalled with their data kept and disabled ones. A match there means the package
        // exists on the device but is not usable here.
        val heldByAUserOnThisDevice =
            if (visibleToThisUser == null) {
                try {
                    context.packageManager.getPackageInfo(
                        packageName,
                        PackageManager.MATCH_UNINSTALLED_PACKAGES or PackageManager.MATCH_DISABLED_COMPONENTS,
                    )
                } catch (_: PackageManager.NameNotFoundException) {
                    null
                } != null
            } else {
                false
            }

        // This defaults to true when applicationInfo is missing, so such a visible package counts
        // as enabled.
        val enabled = visibleToThisUser?.applicationInfo?.enabled ?: true

        // Branch order matters here. A visible package is PRESENT or DISABLED according to its
        // enabled flag. A package found only by the wider lookup is UNUSABLE, and one found by
        // neither lookup is ABSENT.
        val state =
            when {
                visibleToThisUser != null && enabled -> PresenceState.PRESENT
                visibleToThisUser != null -> PresenceState.DISABLED
                heldByAUserOnThisDevice -> PresenceState.UNUSABLE
                else -> PresenceState.ABSENT
            }
        logPresence(packageName, state)
        return state.isUsable
    }

    /**
     * PRESENT logs at DEBUG on the internal channel. The other three states warn on the public
     * channel with a message explaining the cause.
     */
    private fun logPresence(packageName: String, state: PresenceState) {
        when (state) {
            PresenceState.PRESENT ->
                AcceptLog.log(AcceptLogLevel.DEBUG, LogChannel.INTERNAL, null) { presenceMessage(packageName, state) }

            PresenceState.DISABLED ->
                AcceptLog.log(AcceptLogLevel.WARN, LogChannel.PUBLIC, null) { disabledMessage(packageName) }

            PresenceState.UNUSABLE ->
                AcceptLog.log(AcceptLogLevel.WARN, LogChannel.PUBLIC, null) { notInstalledMessage(packageName) }

            PresenceState.ABSENT ->
                AcceptLog.log(AcceptLogLevel.WARN, LogChannel.PUBLIC, null) { unresolvedMessage(this, packageName) }
        }
    }

    private companion object {
        fun presenceMessage(packageName: String, state: PresenceState) =
            "plugin presence($packageName) -> $state"

        fun disabledMessage(packageName: String) =
            "plugin $packageName is installed but disabled on this device, so none of its components " +
                "resolve and it cannot be bound until it is re-enabled. Something disabled it after install — " +
                "Play Protect, a device-owner/MDM policy, an OEM app manager, or the user in Settings."

        fun notInstalledMessage(packageName: String) =
            "plugin $packageName is on this device but not installed for this user (hidden, or uninstalled " +
                "with its data kept); it cannot be bound until it is reinstalled for this user"

        /**
         * This takes the checker because a companion has no instance, and it reads the checker's
         * private context. The queries hint is given only to apps targeting API 30 or above.
         */
        fun unresolvedMessage(checker: PluginInstallChecker, packageName: String) =
            if (checker.context.applicationInfo.targetSdkVersion >= 30) {
                "plugin $packageName did not resolve: either it is not installed, or this app's merged " +
                    "manifest is missing <queries><package android:name=\"$packageName\" /> (API 30+ " +
                    "package visibility). A sideloaded plugin build whose applicationId differs from " +
                    "this one is invisible for the same reason."
            } else {
                "plugin $packageName is not installed"
            }
    }
}
