/*
 * Stores the result and label each time logout resumes, then hands control back to logout with
 * itself as continuation.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.AcceptPlugin
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation used to resume [AcceptPlugin.logout] after a suspension point.
 */
internal class LogoutContinuation(
    val `this$0`: AcceptPlugin,
    `$completion`: Continuation<Any?>,
) : ContinuationImpl(`$completion`) {
  var result: Any? = null

  var label: Int = 0

  override fun invokeSuspend(`$result`: Result<Any?>): Any? {
    this.result = `$result`
    // OR-ing Integer.MIN_VALUE sets only the sign bit, leaving the other bits of label as they
    // were.
    this.label = this.label or Integer.MIN_VALUE
    return `this$0`.logout(this as Continuation<kotlin.Unit>)
  }
}
