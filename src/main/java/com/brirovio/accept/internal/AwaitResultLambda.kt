package com.brirovio.accept.internal

/**
 * Suspend block that calls `generateHandover` on the API exposed by the runner's repository.
 */
internal class AwaitResultLambda(private val apiClient: RequestRunner) : suspend () -> ResponseSnapshot {
    /**
     * Returns the raw response; BackendCaller reads its body.
     */
    override suspend fun invoke(): ResponseSnapshot = apiClient.repository.authorizedSdkApi().generateHandover()
}
