/*
 * Returns the service base URL, adding an https scheme when none is present and dropping any
 * trailing slashes.
 */
package com.brirovio.accept.internal

object ApiEndpoints {
    fun getBaseUrl(): String {
        val baseUrl = "https://logs-ingest.example"
        val prefixed = if (baseUrl.startsWith("http://") || baseUrl.startsWith("https://")) {
            baseUrl
        } else {
            "https://$baseUrl"
        }
        return prefixed.trimEnd('/')
    }
}
