/*
 * Re-enters the owner's fetchDeviceId with itself after storing the incoming result and setting
 * label's sign bit; non-suspended returns come back wrapped in Result.success.
 */
package com.brirovio.accept.internal

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

private class FetchDeviceIdContinuation (private val owner: DeviceIdProvider) {
    private var firstArg: Any? = null
    private var result: Any? = null
    private var label = 0

    fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        val res = owner.fetchDeviceId(this)
        return if (res === COROUTINE_SUSPENDED) res else Result.success(res)
    }
}
