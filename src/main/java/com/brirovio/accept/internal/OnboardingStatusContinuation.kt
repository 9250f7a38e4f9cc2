/*
 * Continuation object that lets AcceptMerchant.onboardingStatus resume after suspending by calling
 * it again with itself as the continuation.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.AcceptMerchant
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class OnboardingStatusContinuation(
    @JvmField val merchant: AcceptMerchant,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    @JvmField
    var result: Any? = null
    @JvmField
    var label = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit of label while keeping its low bits, which hold the state number.
        label = label or Int.MIN_VALUE
        return merchant.onboardingStatus(this)
    }
}
