/*
 * Turns a RequestConfig and an optional body into an executed Ktor request against a fixed base
 * URL. The HttpClient is created lazily on the first execute call, from the given engine if one is
 * supplied and from the default engine otherwise, with ContentNegotiation installed before the
 * caller's configure block runs. execute first checks that each requested auth scheme name exists
 * in the default scheme map. It then builds the URL, method, headers and body inside
 * prepareRequest and runs the request.
 */
package com.brirovio.accept.internal

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareRequest
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.contentType
import io.ktor.http.encodeURLQueryComponent
import io.ktor.http.encodedPath
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo
import io.ktor.utils.io.InternalAPI

@OptIn(InternalAPI::class)
internal abstract class BaseHttpClient(
    private val baseUrl: String,
    engine: HttpClientEngine?,
    configure: (HttpClientConfig<*>.() -> Unit)?,
) {
    /**
     * Keeping the config builder in its own Lazy means createClient reads it only when the client
     * is first built.
     */
    private val lazyConfig = lazy { buildClientConfig(configure) }
    /**
     * No client exists until the first execute call; every later call reuses this same instance.
     */
    private val lazyClient = lazy { createClient(engine, lazyConfig) }
    private val lazyAuthSchemes = lazy { defaultAuthSchemes() }

    /**
     * Throws before any request is built if an auth scheme name is unknown.
     */
    suspend fun execute(plugin: RequestConfig, body: Any?, authSchemes: List<String>): HttpResponse {
        checkAuthSchemes(plugin, authSchemes)

        return lazyClient.value.prepareRequest {
            buildUrl(plugin)
            method = when (plugin.method) {
                RequestMethod.GET -> HttpMethod.Get
                RequestMethod.DELETE -> HttpMethod.Delete
                RequestMethod.HEAD -> HttpMethod.Head
                RequestMethod.OPTIONS -> HttpMethod.Options
                RequestMethod.PATCH -> HttpMethod.Patch
                RequestMethod.POST -> HttpMethod.Post
                RequestMethod.PUT -> HttpMethod.Put
            }

            // Content-Type is skipped here because contentType() sets it below. For example,
            // headers {Content-Type: text/plain, X-Id: 7} add only X-Id directly.
            plugin.headers.filterNot { (key, _) ->
                key in reservedHeaders
            }.forEach { (key, value) ->
                header(key, value)
            }

            // Only these four methods get a content type and body. GET, HEAD and OPTIONS send no
            // body even when body is non-null.
            if (plugin.method in listOf(RequestMethod.PUT, RequestMethod.POST, RequestMethod.PATCH, RequestMethod.DELETE)) {
                val contentTypeHeaderValue = plugin.headers[HttpHeaders.ContentType]
                // A Content-Type header from the caller takes precedence; without one the body is
                // sent as application/json. ContentType.parse throws on a malformed value.
                val contentType = contentTypeHeaderValue?.let {
                    ContentType.parse(it)
                } ?: ContentType.Application.Json
                this.contentType(contentType)
                // A null body becomes NullBody. OutgoingContent is passed through with no type
                // info, so it is sent as it is. Any other object carries type info for the
                // client's body transformers.
                if (body == null) {
                    this.body = NullBody
                    bodyType = typeInfo<Any?>()
                } else if (body is OutgoingContent) {
                    this.body = body
                    bodyType = null
                } else {
                    this.body = body
                    bodyType = typeInfo<Any?>()
                }
            }
        }.execute()
    }

    private fun checkAuthSchemes(plugin: RequestConfig, authSchemes: List<String>) {
        for (authScheme in authSchemes) {
            // Only the presence of the name is checked, and the AuthScheme value is not read. An
            // empty list always passes.
            if (lazyAuthSchemes.value?.get(authScheme) == null) {
                throw Exception("Authentication undefined: $authScheme")
            }
        }
    }

    private fun HttpRequestBuilder.buildUrl(plugin: RequestConfig) {
        url {
            takeFrom(URLBuilder(baseUrl))
            appendPathSegments(
                plugin.path.trimStart('/').split('/')
            )
            // Each value of a multi-valued key becomes its own repeated query parameter.
            plugin.query.forEach { (key, values) ->
                values.forEach { value ->
                    parameter(key, value)
                }
            }
        }
    }

    private companion object {
        val reservedHeaders = listOf(HttpHeaders.ContentType)

        /**
         * These keys are the only names that checkAuthSchemes accepts.
         */
        fun defaultAuthSchemes(): Map<String, AuthScheme>? = mapOf(
            "SdkInitAuthScheme" to AuthScheme(),
            "SdkMerchantLoginAuthScheme" to AuthScheme(),
            "SdkAuthScheme" to AuthScheme(),
        )

        /**
         * Without an engine, Ktor uses the default engine found on the classpath.
         */
        fun createClient(engine: HttpClientEngine?, lazyConfig: Lazy<HttpClientConfig<*>.() -> Unit>): HttpClient =
            engine?.let {
                HttpClient(engine, lazyConfig.value)
            } ?: HttpClient(lazyConfig.value)

        fun buildClientConfig(configure: (HttpClientConfig<*>.() -> Unit)?): HttpClientConfig<*>.() -> Unit = {
            configureClient(configure, this)
        }

        /**
         * ContentNegotiation is installed before the caller's block, so that block runs after it
         * and can add to or adjust the config.
         */
        fun configureClient(configure: (HttpClientConfig<*>.() -> Unit)?, config: HttpClientConfig<*>) {
            config.install(ContentNegotiation) {
                configureContentNegotiation(this)
            }
            configure?.invoke(config)
        }

        private fun configureContentNegotiation(config: ContentNegotiationConfig) {

        }

        fun URLBuilder.appendPathSegments(segments: List<String>) {
            // Trailing slashes on the base path are trimmed so exactly one slash joins the base
            // and the first segment. Each segment is encoded separately before the segments are
            // joined.
            encodedPath = encodedPath.trimEnd('/') + segments.joinToString(prefix = "/", separator = "/") {
                it.encodePathSegment()
            }
        }

        fun String.encodePathSegment(): CharSequence {
            return this.encodeURLQueryComponent()
        }
    }
}
