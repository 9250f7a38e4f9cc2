@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brirovio.accept.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Resumes AuthenticatedMerchantGate.getOnboardingStatusIfAuthenticated after a suspension.
internal class ProcessContinuation(
    private val owner: AuthenticatedMerchantGate,
    continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit tells getOnboardingStatusIfAuthenticated this continuation is resuming, so
        // it continues from label rather than starting over.
        this.label = label or Int.MIN_VALUE
        val outcome = owner.getOnboardingStatusIfAuthenticated(this)
        // Another suspension happened; returning the marker keeps the caller suspended.
        if (outcome === COROUTINE_SUSPENDED) {
            return outcome
        }
        // Wrap the raw value returned by the resumed call back into a Result.
        return Result<Any?>(outcome)
    }
}
