package com.brirovio.accept.internal.install

import java.io.File

/**
 * A plugin APK ready to install: the artifact on disk plus the identity it is expected to have,
 * namely the plugin's package, its version code and the expected SHA-256 digest of [apk].
 *
 * OWNS  the install-time identity binding the file to its expected self.
 * CONCURRENCY: Immutable.
 */
data class PluginApkInstallRequest(
    val apk: File,
    val pluginPackage: String,
    val versionCode: Int,
    val expectedSha256: String,
)
