/*
 * Calls resolveSession on the owner and returns its result when run.
 */
package com.brirovio.accept.internal

internal class StateResumeContinuation(
    private val owner: BetterStackLogger
) {

    suspend fun run() = owner.resolveSession()
}
