package com.brirovio.accept.internal

import java.io.File

/**
 * Fetches plugin artifacts through [PluginDownloader].
 *
 * Plugin file layout:
 *
 * ```
 * <cacheDir>/accept-plugin/plugin-<versionCode>.apk
 * ```
 *
 * Files are keyed by `versionCode`, so different versions get different files.
 */
internal class PluginApkLoader(
    private val pluginDownloader: PluginDownloader,
    val cacheDirProvider: () -> File,
) {

    suspend fun fetchLatest() = pluginDownloader.fetchSafely()

    /** Fetches the plugin described by [manifest] into its versioned file. */
    suspend fun fetchIfNeeded(manifest: PluginLatestGetResponse): Result<File> {
        val versionCode = manifest.versionCode
        val sha256 = manifest.sha256
        val pluginFile = getPluginFile(versionCode)

        return pluginDownloader.downloadAndVerify(versionCode, sha256, pluginFile)
    }

    /**
     * cacheDirProvider is called each time, so the path follows the current cache directory.
     */
    fun getPluginFile(versionCode: Int): File =
        File(File(cacheDirProvider(), PLUGIN_DIR), "plugin-$versionCode.apk")

    internal companion object {
        private const val PLUGIN_DIR = "accept-plugin"
    }
}
