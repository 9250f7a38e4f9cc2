package com.brirovio.accept.internal

import com.brirovio.accept.AcceptPluginPackages

/**
 * The provider's environments: backend base URL, plugin package and log-ingest token (blank: no remote log).
 * The JVM system property `velrario.accept`, when set, replaces the base URL (a stand-in on this machine).
 */
internal enum class SdkEnvironment(private val defaultBaseUrl: String, val pluginPackage: String, val apiToken: String) {
    PRODUCTION("https://api.accept.example", AcceptPluginPackages.PRODUCTION, ""),
    SANDBOX("https://api.sandbox.accept.example", AcceptPluginPackages.SANDBOX, ""),
    ;

    val baseUrl: String get() = System.getProperty("velrario.accept") ?: defaultBaseUrl
}
