/*
 * Re-enters the owner's runWithKey with a null first argument and itself, after storing the
 * incoming result and setting label's sign bit.
 */
package com.brirovio.accept.internal

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

private class AwaitContinuation(private val owner: RequestRunner) {
    private var firstArg: Any? = null
    private var result: Any? = null
    private var label = 0

    fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        val res = owner.runWithKey(null, this)
        // The suspend marker passes through unchanged; any other value is wrapped.
        return if (res === COROUTINE_SUSPENDED) res else Result.success(res)
    }
}
