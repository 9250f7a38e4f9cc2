/*
 * Starts auth on the repository, passing 0.0 for both arguments.
 */
package com.brirovio.accept.internal

internal class RangeContinuation(
    private val repository: AuthRepository
) {

    suspend fun run() = repository.initAuth(0.0, 0.0)
}
