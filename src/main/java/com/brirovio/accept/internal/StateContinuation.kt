/*
 * Re-enters the owner's withRetry with itself after storing the incoming result and setting
 * label's sign bit, and wraps any non-suspended return.
 */
package com.brirovio.accept.internal

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

private class StateContinuation(private val owner: SessionRetrier) {
    private var result: Any? = null
    private var label = 0

    fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        val res = owner.withRetry(this)
        return if (res === COROUTINE_SUSPENDED) res else Result.success(res)
    }
}
