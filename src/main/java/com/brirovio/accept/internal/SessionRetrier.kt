/*
 * Fetches the merchant config through BackendCaller.executeCall, which returns the outcome as a
 * Result.
 */
package com.brirovio.accept.internal

internal class SessionRetrier(val source : HttpServiceHolder) {
    suspend fun withRetry(): Result<SdkMerchantConfigGetResponse> {
        return BackendCaller.executeCall { ConfigFetchLambda(this)() }
    }
}
