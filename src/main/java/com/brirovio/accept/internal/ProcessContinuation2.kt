/*
 * Keeps resume state for SdkApiClient.migrateDevice, with seven untyped slots for values that must
 * outlive a suspension, plus the last result and label.
 */
package com.brirovio.accept.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ProcessContinuation2(
    val `this$0`: SdkApiClient,
    `$completion`: Continuation<Any?>,
) : ContinuationImpl(`$completion`) {
    var `L$0`: Any? = null

    var `L$1`: Any? = null

    var `L$2`: Any? = null

    var `L$3`: Any? = null

    var `L$4`: Any? = null

    var `L$5`: Any? = null

    var `L$6`: Any? = null

    var result: Any? = null

    var label: Int = 0

    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        this.result = `$result`
        this.label = this.label or Integer.MIN_VALUE
        // Resumption passes a null request and this object back to migrateDevice and returns its
        // result unchanged, suspended or not.
        return `this$0`.migrateDevice(null as SdkDeviceMigrateRequest?, this as Continuation<kotlin.Unit>)
    }
}
