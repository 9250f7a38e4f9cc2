/*
 * Sends an authenticated GET for the merchant config through BaseHttpClient and returns the raw
 * response, paired with the type it should later be decoded as.
 */
package com.brirovio.accept.internal

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.statement.HttpResponse
import io.ktor.client.utils.EmptyContent
import io.ktor.util.reflect.typeInfo

internal class MerchantConfigFetcher(baseUrl: String, engine: HttpClientEngine, configure: HttpClientConfig<*>.() -> Unit) :
    BaseHttpClient(baseUrl, engine, configure) {
    suspend fun fetchConfig(): ResponseSnapshot {
        val authSchemes = listOf("SdkAuthScheme")
        val body = EmptyContent
        val query = mutableMapOf<String, List<String>>()
        val headers = mutableMapOf<String, String>()
        val requestConfig = RequestConfig(RequestMethod.GET, "/sdk/merchant/config", headers, query, true)
        val response: HttpResponse = execute(requestConfig, body, authSchemes)
        // No body is decoded here; the snapshot pairs the response with
        // SdkMerchantConfigGetResponse type info so a caller can decode it.
        return ResponseSnapshot(response, TypeInfoHolder(typeInfo<SdkMerchantConfigGetResponse>()))
    }
}
