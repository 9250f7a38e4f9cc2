/*
 * Calls the owner's load with zero and returns the result as it is.
 */
package com.brirovio.accept.internal

internal class ScopedContinuation(
    private val owner: RefundRowAdapter,
) {
    suspend fun execute(): Any? {
        val result = owner.load(0)
        return result
    }
  }
