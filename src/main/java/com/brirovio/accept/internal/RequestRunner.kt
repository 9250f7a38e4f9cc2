package com.brirovio.accept.internal

/**
 * Each method wraps one backend call in a lambda and runs it through BackendCaller.executeCall.
 */
internal class RequestRunner(
  val `$repository`: HttpServiceHolder,
) {
  suspend fun runWithRequest(`$tokenFromCallback`: String?, `$sessionRequest`: SdkAuthInitRequest): Any? = BackendCaller.executeCall(ActivateTerminalLambda(this, `$tokenFromCallback`, `$sessionRequest`))

  suspend fun runLoop(): Any? = BackendCaller.executeCall(ConnectLambda(this))


  suspend fun runDefault(): Any? = BackendCaller.executeCall(AwaitResultLambda(this))

  suspend fun runWithKey(`$request`: SdkDeviceMigrateRequest): Any? = BackendCaller.executeCall(SubmitRequestLambda(this, `$request`))
}
