package com.brirovio.accept.internal

internal class SessionRetrier(private val source : HttpServiceHolder) {
    suspend fun withRetry(): Result<ConfigResponse?> {
        // Delegates to executeCall with a ConfigFetchLambda bound to this instance.
        return executeCall(ConfigFetchLambda(this))
    }
}
