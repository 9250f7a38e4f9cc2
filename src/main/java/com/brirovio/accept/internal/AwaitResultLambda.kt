package com.brirovio.accept.internal

/**
 * Suspend block that calls `generateHandover` on the API exposed by the runner's repository.
 */
internal class AwaitResultLambda(private val apiClient: RequestRunner) : suspend () -> Any? {
    /**
     * Returns the result untyped as Any?, so callers cast it.
     */
    override suspend fun invoke(): Any? = apiClient.repository.api().generateHandover()
}
