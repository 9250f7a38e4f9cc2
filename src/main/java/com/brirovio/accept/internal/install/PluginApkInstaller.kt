package com.brirovio.accept.internal.install

/**
 * The plugin-APK installation contract.
 *
 * OWNS  the act of putting a downloaded plugin APK onto the device. One question it answers in
 *       isolation: "how do I get a plugin APK installed, and is installation currently possible?"
 *
 * An installer is made available through [PluginInstallerRegistry].
 */
interface PluginApkInstaller {

    /**
     * Installs the APK described by [request].
     */
    suspend fun install(request: PluginApkInstallRequest)

    /** Ensures that installation is currently possible. */
    fun ensureCanInstall()
}
