@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brirovio.accept.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Resumes RequestRunner.runLoop after a suspension.
internal class StepContinuation(
    private val owner: RequestRunner,
    continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Setting the sign bit marks this object as being resumed, so runLoop reuses it instead of
        // building a new continuation.
        this.label = label or Int.MIN_VALUE
        val outcome = owner.runLoop(this)
        // runLoop suspended again; pass the marker up so the caller keeps waiting.
        if (outcome === COROUTINE_SUSPENDED) {
            return outcome
        }
        // Wrap the raw value returned by the resumed call back into a Result.
        return Result<Any?>(outcome)
    }
}
