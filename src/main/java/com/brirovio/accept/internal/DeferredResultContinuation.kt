/*
 * Carries resume state for AuthenticatedAction.runIfAuthenticated; each resumption stores the
 * result, sets label's sign bit and re-enters runIfAuthenticated with this object as its
 * continuation.
 */
package com.brirovio.accept.internal

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class DeferredResultContinuation(
    val `this$0`: AuthenticatedAction,
    `$completion`: Continuation<Any?>,
) : ContinuationImpl(`$completion`) {
    var result: Any? = null

    var label: Int = 0

    override fun invokeSuspend(`$result`: Result<Any?>): Any {
        this.result = `$result`
        this.label = this.label or Integer.MIN_VALUE
        val outcome = `this$0`.runIfAuthenticated(this as Continuation<kotlin.Unit>)
        // Only COROUTINE_SUSPENDED is returned bare; a finished outcome comes back wrapped as a
        // successful Result.
        return if (outcome === COROUTINE_SUSPENDED) outcome else Result.success(outcome)
    }
}
