/*
 * Holds the resume state for ScopeHolder.loadPayments: on resumption it records the incoming
 * result, flags the label and calls loadPayments again with itself.
 */
package com.brirovio.accept.internal

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class BoxedResultContinuation(
    val `this$0`: ScopeHolder,
    `$completion`: Continuation<Any?>,
) : ContinuationImpl(`$completion`) {
    var result: Any? = null

    var label: Int = 0

    override fun invokeSuspend(`$result`: Result<Any?>): Any {
        this.result = `$result`
        this.label = this.label or Integer.MIN_VALUE
        val outcome = `this$0`.loadPayments(this as Continuation<kotlin.Unit>)
        // A suspended outcome passes through unchanged; any other value is wrapped in
        // Result.success.
        return if (outcome === COROUTINE_SUSPENDED) outcome else Result.success(outcome)
    }
}
