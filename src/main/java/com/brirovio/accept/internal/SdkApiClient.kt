/*
 * Wraps each SDK HTTP endpoint in its own suspend method, built on the request machinery inherited
 * from BaseHttpClient. Every method follows the same path. It picks the auth scheme names, fills
 * query parameters and headers, and describes the call in a RequestConfig. It then hands that
 * config and a body to execute and returns the raw response paired with the type its body should
 * be read as. No method decodes a body or keeps state between calls, so this class imposes no
 * order of calls.
 */
package com.brirovio.accept.internal

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.utils.EmptyContent
import io.ktor.util.reflect.typeInfo

/**
 * Holds no state of its own; baseUrl, engine and configure are only passed on to BaseHttpClient.
 */
internal class SdkApiClient(
    baseUrl: String,
    engine: HttpClientEngine,
    configure: (HttpClientConfig<*>) -> Unit,
) : BaseHttpClient(baseUrl, engine, configure) {

    // -- SDK Auth --

    suspend fun migrateDevice(request: SdkDeviceMigrateRequest): ResponseSnapshot {
        // Names of the auth schemes that execute is asked to apply. Most methods use
        // SdkAuthScheme, initAuth uses SdkInitAuthScheme, and getConfig passes an empty list.
        val authNames = listOf("SdkAuthScheme")
        val queryParams = mutableMapOf<String, List<String>>()
        // Left empty in every method here; a per-call header would have to be put into this map
        // before the RequestConfig is built.
        val headers = mutableMapOf<String, String>()
        // The request object itself becomes the body given to execute, unlike the bodyless calls
        // that send EmptyContent. The last RequestConfig argument is true here and in every method
        // except getConfig.
        val requestConfig = RequestConfig(RequestMethod.POST, "/sdk/auth/device/migrate", headers, queryParams, true)
        val response = execute(requestConfig, request, authNames)
        // typeInfo captures the full expected reply type at compile time and is stored next to the
        // raw response, so the body can be decoded later as SdkDeviceMigrateResponse; nothing is
        // parsed in this method.
        val typeInfoHolder = TypeInfoHolder(typeInfo<SdkDeviceMigrateResponse>())
        return ResponseSnapshot(response, typeInfoHolder)
    }

    suspend fun requestSwitchioActivationCode(): ResponseSnapshot {
        val authNames = listOf("SdkAuthScheme")
        // EmptyContent makes this a POST with no body; only the path and the credentials chosen by
        // authNames distinguish the call.
        val body = EmptyContent
        val queryParams = mutableMapOf<String, List<String>>()
        val headers = mutableMapOf<String, String>()
        val requestConfig = RequestConfig(RequestMethod.POST, "/sdk/auth/switchio-activation-code", headers, queryParams, true)
        val response = execute(requestConfig, body, authNames)
        val typeInfoHolder = TypeInfoHolder(typeInfo<SdkAuthSwitchioActivationCodePostResponse>())
        return ResponseSnapshot(response, typeInfoHolder)
    }

    // -- SDK Config --

    suspend fun getConfig(): ResponseSnapshot {
        // This endpoint is called without authentication
        val authNames = emptyList<String>()
        val body = EmptyContent
        val queryParams = mutableMapOf<String, List<String>>()
        val headers = mutableMapOf<String, String>()
        // The only call in this class that passes false as the last RequestConfig flag, matching
        // its empty authNames list.
        val requestConfig = RequestConfig(RequestMethod.GET, "/sdk/config", headers, queryParams, false)
        val response = execute(requestConfig, body, authNames)
        val typeInfoHolder = TypeInfoHolder(typeInfo<SdkConfigGetResponse>())
        return ResponseSnapshot(response, typeInfoHolder)
    }

    // -- SDK Onboarding --

    suspend fun getOnboardingProfile(): ResponseSnapshot {
        val authNames = listOf("SdkAuthScheme")
        val body = EmptyContent
        val queryParams = mutableMapOf<String, List<String>>()
        val headers = mutableMapOf<String, String>()
        val requestConfig = RequestConfig(RequestMethod.GET, "/sdk/onboarding/profile", headers, queryParams, true)
        val response = execute(requestConfig, body, authNames)
        val typeInfoHolder = TypeInfoHolder(typeInfo<SdkOnboardingProfileGetResponse>())
        return ResponseSnapshot(response, typeInfoHolder)
    }

    suspend fun getOnboardingStatus(): ResponseSnapshot {
        val authNames = listOf("SdkAuthScheme")
        val body = EmptyContent
        val queryParams = mutableMapOf<String, List<String>>()
        val headers = mutableMapOf<String, String>()
        val requestConfig = RequestConfig(RequestMethod.GET, "/sdk/onboarding/status", headers, queryParams, true)
        val response = execute(requestConfig, body, authNames)
        val typeInfoHolder = TypeInfoHolder(typeInfo<SdkOnboardingStatusGetResponse>())
        return ResponseSnapshot(response, typeInfoHolder)
    }

    // -- SDK Auth --

    suspend fun generateHandover(): ResponseSnapshot {
        val authNames = listOf("SdkAuthScheme")
        val body = EmptyContent
        val queryParams = mutableMapOf<String, List<String>>()
        val headers = mutableMapOf<String, String>()
        val requestConfig = RequestConfig(RequestMethod.POST, "/sdk/auth/handover/generate", headers, queryParams, true)
        val response = execute(requestConfig, body, authNames)
        val typeInfoHolder = TypeInfoHolder(typeInfo<HandoverGenerateResponse>())
        return ResponseSnapshot(response, typeInfoHolder)
    }

    suspend fun initAuth(request: SdkAuthInitRequest): ResponseSnapshot {
        // A scheme separate from the one every other authenticated call uses, so a change to
        // SdkAuthScheme does not reach this request.
        val authNames = listOf("SdkInitAuthScheme")
        val queryParams = mutableMapOf<String, List<String>>()
        val headers = mutableMapOf<String, String>()
        val requestConfig = RequestConfig(RequestMethod.POST, "/sdk/auth/init", headers, queryParams, true)
        val response = execute(requestConfig, request, authNames)
        val typeInfoHolder = TypeInfoHolder(typeInfo<SdkAuthInitResponse>())
        return ResponseSnapshot(response, typeInfoHolder)
    }

    // -- SDK Location --

    suspend fun fetchLocation(latitude: Double, longitude: Double): ResponseSnapshot {
        val authNames = listOf("SdkAuthScheme")
        val body = EmptyContent
        val queryParams = mutableMapOf<String, List<String>>()
        // Values go through Double.toString, so 48.15 is sent as "48.15", but 0.0001 is sent as
        // "1.0E-4" in exponent form. Each name maps to a list, and here it holds one value.
        queryParams["latitude"] = listOf(latitude.toString())
        queryParams["longitude"] = listOf(longitude.toString())
        val headers = mutableMapOf<String, String>()
        val requestConfig = RequestConfig(RequestMethod.GET, "/sdk/location", headers, queryParams, true)
        val response = execute(requestConfig, body, authNames)
        val typeInfoHolder = TypeInfoHolder(typeInfo<LocationGetResponse>())
        return ResponseSnapshot(response, typeInfoHolder)
    }

    // -- SDK Payment --

    suspend fun cancelPayment(request: CancelPaymentRequest): ResponseSnapshot {
        val authNames = listOf("SdkAuthScheme")
        val queryParams = mutableMapOf<String, List<String>>()
        val headers = mutableMapOf<String, String>()
        val requestConfig = RequestConfig(RequestMethod.POST, "/sdk/payment/cancel", headers, queryParams, true)
        val response = execute(requestConfig, request, authNames)
        val typeInfoHolder = TypeInfoHolder(typeInfo<CancelPaymentResponse>())
        return ResponseSnapshot(response, typeInfoHolder)
    }

    suspend fun createPayment(request: SdkPaymentCreatePostRequest): ResponseSnapshot {
        val authNames = listOf("SdkAuthScheme")
        val queryParams = mutableMapOf<String, List<String>>()
        val headers = mutableMapOf<String, String>()
        val requestConfig = RequestConfig(RequestMethod.POST, "/sdk/payment/create", headers, queryParams, true)
        val response = execute(requestConfig, request, authNames)
        val typeInfoHolder = TypeInfoHolder(typeInfo<SdkPaymentCreatePostResponse>())
        return ResponseSnapshot(response, typeInfoHolder)
    }

    suspend fun refundPayment(request: SdkPaymentRefundPostRequest): ResponseSnapshot {
        val authNames = listOf("SdkAuthScheme")
        val queryParams = mutableMapOf<String, List<String>>()
        val headers = mutableMapOf<String, String>()
        val requestConfig = RequestConfig(RequestMethod.POST, "/sdk/payment/refund", headers, queryParams, true)
        val response = execute(requestConfig, request, authNames)
        val typeInfoHolder = TypeInfoHolder(typeInfo<SdkPaymentRefundPostResponse>())
        return ResponseSnapshot(response, typeInfoHolder)
    }

    suspend fun getPaymentStatus(paymentToken: String?): ResponseSnapshot {
        val authNames = listOf("SdkAuthScheme")
        val body = EmptyContent
        val queryParams = mutableMapOf<String, List<String>>()
        // The token is only sent when one is given
        if (paymentToken != null) {
            // Wrapped in a one-element list because query values are lists. Only null is checked,
            // so an empty token is still sent as paymentToken with no value.
            queryParams["paymentToken"] = listOf(paymentToken)
        }
        val headers = mutableMapOf<String, String>()
        // Both cases use the same path and flag; only the query map differs between a call with a
        // token and one without.
        val requestConfig = RequestConfig(RequestMethod.GET, "/sdk/payment/status", headers, queryParams, true)
        val response = execute(requestConfig, body, authNames)
        val typeInfoHolder = TypeInfoHolder(typeInfo<SdkPaymentStatusGetResponse>())
        return ResponseSnapshot(response, typeInfoHolder)
    }
}
