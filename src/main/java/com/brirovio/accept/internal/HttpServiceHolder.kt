/*
 * Builds Ktor API clients that share one JSON configuration, which registers the contextual
 * serializers for UUIDs and integer-coded enums. Each public method picks an API factory, a
 * redirect policy and an authorization source. createApi wires these together with content
 * negotiation, a header-adding request plugin and header logging. Authorization and package values
 * are read on every request, so a token stored later reaches clients built earlier. The base URL
 * is read once, when the client is built.
 */
package com.brirovio.accept.internal

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

internal class HttpServiceHolder(
    private val store: SessionStore,
    private val deviceStore: StringHolder,
    private val engineFactory: OkHttp,
    private val tokenProvider: () -> String?,
) {
    /**
     * Unknown response keys are skipped, null properties are not written out, and properties still
     * at their default values are encoded anyway.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
        serializersModule = SerializersModule {
            contextual(UUID::class, UuidSerializer)
            // The integer-coded wire enums, each by its own serializer.
            contextual(Currency::class, IntCodeSerializer)
            contextual(PaymentMethod::class, ResponseCodeSerializer)
            contextual(PaymentProcessor::class, ValueCodeSerializer)
            contextual(PaymentStatus::class, PaymentStatusSerializer2)
            contextual(RefundReasonCode::class, RefundReasonSerializer)
            contextual(Country::class, StatusCodeSerializer)
            contextual(ApiStatus::class, IntEnumSerializer)
            contextual(ActionDto::class, OpenApiEnumSerializer)
            contextual(IntCodeEnum::class, IntCodeEnumSerializer)
        }
    }

    /**
     * Sends the given token as the bearer credential instead of the stored device token.
     */
    fun sdkApiWithToken(token: String): SdkApiClient =
        createApi(::SdkApiClient, true) { bearer(token) }

    fun authorizedSdkApi(): SdkApiClient =
        createApi(::SdkApiClient, true) { bearer(deviceStore.value) }

    /**
     * Sends no Authorization header, though the package header is still added once the provider
     * returns a value.
     */
    fun anonymousSdkApi(): SdkApiClient =
        createApi(::SdkApiClient, true) { null }

    fun sdkDataApi(): MerchantConfigFetcher =
        createApi(::MerchantConfigFetcher, true) { bearer(deviceStore.value) }

    fun sdkServiceApi(): OrganizationConfigClient =
        createApi(::OrganizationConfigClient, true) { bearer(deviceStore.value) }

    fun linkApi(): AccountResponse =
        createApi(::AccountResponse, true) { null }

    /**
     * Unlike linkApi, this client does not follow redirects and carries the stored device token.
     */
    fun authorizedLinkApi(): AccountResponse =
        createApi(::AccountResponse, false) { bearer(deviceStore.value) }

    /**
     * A bare client on the same engine factory, without the JSON, header or logging plugins that
     * the API clients get.
     */
    fun buildHttpClient(): HttpClient =
        HttpClient(engineFactory) {
            followRedirects = true
        }

    // Builds an API client against the current base URL with JSON,
    // per-request authorization and header logging installed.
    private fun <T> createApi(
        factory: (String, HttpClientEngine, (HttpClientConfig<*>) -> Unit) -> T,
        followRedirects: Boolean,
        authorization: () -> String?,
    ): T =
        factory(store.currentEnvironment.baseUrl, engineFactory.create()) { config ->
            config.followRedirects = followRedirects
            config.install(ContentNegotiation) {
                json(this@HttpServiceHolder.json)
            }
            // The lambda itself is passed, not its result, so the plugin calls it again for every
            // request.
            config.install(acceptHeaders(authorization))
            config.install(Logging) {
                logger = KtorLogBridge()
                level = LogLevel.HEADERS
                // Credentials are masked in the logged headers.
                sanitizeHeader { isAuthHeader(it) }
            }
        }

    private fun acceptHeaders(authorization: () -> String?): ClientPlugin<Unit> =
        createClientPlugin("AcceptHeaders") {
            // A null from either supplier leaves that header unset rather than sending an empty
            // value.
            onRequest { request, _ ->
                authorization()?.let { request.headers[HttpHeaders.Authorization] = it }
                // The host app's package goes with every request; none is attached before initialize().
                tokenProvider()?.let { request.headers["X-Accept-Package"] = it }
            }
        }

    /**
     * A null token yields null, so no Authorization header is sent rather than "Bearer null".
     */
    private fun bearer(token: String?): String? = token?.let { "Bearer $it" }

    /**
     * Compared case-insensitively, so these headers are masked however their names are
     * capitalised.
     */
    private fun isAuthHeader(name: String): Boolean =
        name.equals(HttpHeaders.Authorization, ignoreCase = true) ||
            name.equals(HttpHeaders.Cookie, ignoreCase = true) ||
            name.equals(HttpHeaders.SetCookie, ignoreCase = true)
}
