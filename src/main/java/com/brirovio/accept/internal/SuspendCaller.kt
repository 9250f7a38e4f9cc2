/*
 * Fetches the SDK config from the anonymous API, returning it, or the failure from
 * BackendCaller.executeCall, as a Result.
 */
package com.brirovio.accept.internal

/** Runs the API call through [BackendCaller.executeCall]. */
internal class SuspendCaller(
    private val api: HttpServiceHolder,
) {

    suspend fun fetchWithRetry(): Result<SdkConfigGetResponse> {
        return BackendCaller.executeCall {
            api.anonymousSdkApi().getConfig()
        }
    }
}
