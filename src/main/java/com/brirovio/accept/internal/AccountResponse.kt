/*
 * Fetches plugin data over HTTP through the inherited execute call. Each method builds a GET
 * RequestConfig from a path, empty headers and a query map, sends it with an empty body and a list
 * of auth scheme names, and wraps the raw response in a ResponseSnapshot. The type info in the
 * snapshot tells later code which model, if any, the body should be read as.
 */
package com.brirovio.accept.internal

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.utils.EmptyContent
import io.ktor.util.reflect.typeInfo

internal class AccountResponse(
    baseUrl: String,
    httpClientEngine: HttpClientEngine,
    httpClientConfig: (HttpClientConfig<*>) -> Unit,
) : BaseHttpClient(baseUrl, httpClientEngine, httpClientConfig) {
    /** Requests the plugin download for the given [versionCode]. */
    suspend fun downloadPlugin(versionCode: Int): ResponseSnapshot {
        val authNames = listOf("SdkAuthScheme")
        val body = EmptyContent
        val query = mutableMapOf<String, List<String>>()
        // The version goes out as a one-element string list, so 42 is sent as versionCode=42.
        query["versionCode"] = listOf(versionCode.toString())
        val headers = mutableMapOf<String, String>()
        val config = RequestConfig(RequestMethod.GET, "/plugin/download", headers, query, true)
        val response = execute(config, body, authNames)
        // Unit type info means no model is read from this response body.
        return ResponseSnapshot(response, TypeInfoHolder(typeInfo<Unit>()))
    }

    /** Returns the latest available plugin version. */
    suspend fun latestVersion(): ResponseSnapshot {
        // No auth scheme names are passed here, while downloadPlugin names SdkAuthScheme.
        val authNames = emptyList<String>()
        val body = EmptyContent
        val query = mutableMapOf<String, List<String>>()
        val headers = mutableMapOf<String, String>()
        val config = RequestConfig(RequestMethod.GET, "/plugin/latest", headers, query, false)
        val response = execute(config, body, authNames)
        // The snapshot carries PluginLatestGetResponse so its body can later be read as that
        // model.
        return ResponseSnapshot(response, TypeInfoHolder(typeInfo<PluginLatestGetResponse>()))
    }
}
