/*
 * Keeps resume state for PreferenceFlowCollector.emit, with four untyped slots for values that
 * must survive a suspension.
 */
package com.brirovio.accept.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class EmitContinuation(
    val `$$this$emit`: PreferenceFlowCollector,
    `$completion`: Continuation<Any?>,
) : ContinuationImpl(`$completion`) {
    var result: Any? = null

    var `L$0`: Any? = null

    var `L$1`: Any? = null

    var `L$2`: Any? = null

    var `L$3`: Any? = null

    var label: Int = 0

    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`
        this.label = this.label or Integer.MIN_VALUE
        // Resumption re-enters emit with a null value and this object, returning whatever emit
        // returns.
        return `$$this$emit`.emit(null, this as Continuation<kotlin.Unit>)
    }
}
