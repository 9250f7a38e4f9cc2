package com.brirovio.accept.internal

/**
 * Takes the [HttpService] of the shared client and returns the result of its
 * `getConfig` call.
 */
internal class EventFlushLambda(private val requestFactory: SuspendCaller) {
    /**
     * Each call fetches the service from the shared client again and returns getConfig's result
     * unchanged.
     */
    suspend operator fun invoke(): Any? {
        val client: HttpService = requestFactory.client.httpService()
        return client.getConfig()
    }
}
