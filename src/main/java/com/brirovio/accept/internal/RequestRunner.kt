/*
 * Wraps four backend requests in BackendCaller.executeCall so each returns a Result of its
 * response type.
 */
package com.brirovio.accept.internal

internal class RequestRunner(
  val repository: HttpServiceHolder,
) {
  /**
   * A null token is sent as an empty string.
   */
  suspend fun runWithRequest(`$tokenFromCallback`: String?, `$sessionRequest`: SdkAuthInitRequest): Result<SdkAuthInitResponse> =
    BackendCaller.executeCall { repository.sdkApiWithToken(`$tokenFromCallback`.orEmpty()).initAuth(`$sessionRequest`) }

  suspend fun runLoop(): Result<SdkAuthSwitchioActivationCodePostResponse> =
    BackendCaller.executeCall { repository.authorizedSdkApi().requestSwitchioActivationCode() }


  suspend fun runDefault(): Result<HandoverGenerateResponse> = BackendCaller.executeCall(AwaitResultLambda(this))

  /**
   * The request is captured by SubmitRequestLambda, which is invoked inside the call.
   */
  suspend fun runWithKey(`$request`: SdkDeviceMigrateRequest): Result<SdkDeviceMigrateResponse> =
    BackendCaller.executeCall { SubmitRequestLambda(this, `$request`)() }
}
