package com.brirovio.accept.internal

/** Runs the API call through [BackendCaller.executeCall]. */
internal class SuspendCaller(
    private val api: HttpServiceHolder,
) {

    /**
     * Any retrying happens inside BackendCaller.executeCall; this method adds no loop of its own.
     */
    suspend fun fetchWithRetry(): Result<Any> {
        return BackendCaller.executeCall {
            api.withSdkJson(api.call, api.loggingPort)
        }
    }
}
