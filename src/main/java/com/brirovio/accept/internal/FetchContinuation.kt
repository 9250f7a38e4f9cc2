@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brirovio.accept.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Resumes MerchantRepository.fetchOnboardingStatus after a suspension.
internal class FetchContinuation(
    private val owner: MerchantRepository,
    continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // With the sign bit set, fetchOnboardingStatus treats this as a resume and reuses this
        // object instead of creating another continuation.
        this.label = label or Int.MIN_VALUE
        val outcome = owner.fetchOnboardingStatus(this)
        // Suspended once more; hand the marker back so the caller stays suspended.
        if (outcome === COROUTINE_SUSPENDED) {
            return outcome
        }
        // Wrap the raw value returned by the resumed call back into a Result.
        return Result<Any?>(outcome)
    }
}
