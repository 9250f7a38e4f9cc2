/*
 * Runs one request through the runner with a null argument and returns its Result unchanged.
 */
package com.brirovio.accept.internal

internal class AuthResultContinuation(
    private val runner: AsyncRequestRunner,
) {
    suspend fun execute(): Result<Any?> {
        val result = runner.request(null)
        return result
    }
  }
