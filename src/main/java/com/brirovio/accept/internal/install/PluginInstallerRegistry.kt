package com.brirovio.accept.internal.install

/**
 * Registry holding the plugin APK installer.
 *
 * OWNS  the single mutable cell through which the active [PluginApkInstaller] is found.
 * CONCURRENCY: The [installer] field is `@Volatile`; a plain read/write with no compound
 *              check-then-act, so no locking. Writes replace the reference wholesale.
 */
internal object PluginInstallerRegistry {
    /** The active installer, or `null` when none is set. */
    @Volatile
    var installer: PluginApkInstaller? = null
}
