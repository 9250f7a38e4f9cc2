/*
 * Runs the backend's payment calls as overloads of run, chosen only by argument type. Each one
 * fetches http.authorizedSdkApi() inside the lambda passed to BackendCaller.executeCall and
 * returns that call's Result.
 */
package com.brirovio.accept.internal

/** The payment calls of the backend, each run through [BackendCaller.executeCall] with the session token. */
internal class AsyncRequestRunner(private val http: HttpServiceHolder) {
    suspend fun run(request: CancelPaymentRequest): Result<CancelPaymentResponse> =
        BackendCaller.executeCall { http.authorizedSdkApi().cancelPayment(request) }

    /**
     * A bare String argument resolves to this overload and is sent as the payment token for a
     * status lookup.
     */
    suspend fun run(paymentToken: String): Result<SdkPaymentStatusGetResponse> =
        BackendCaller.executeCall { http.authorizedSdkApi().getPaymentStatus(paymentToken) }

    suspend fun run(request: SdkPaymentRefundPostRequest): Result<SdkPaymentRefundPostResponse> =
        BackendCaller.executeCall { http.authorizedSdkApi().refundPayment(request) }

    /**
     * Two Doubles select this overload, a location lookup taking latitude first, then longitude.
     */
    suspend fun run(latitude: Double, longitude: Double): Result<LocationGetResponse> =
        BackendCaller.executeCall { http.authorizedSdkApi().fetchLocation(latitude, longitude) }

    suspend fun run(request: SdkPaymentCreatePostRequest): Result<SdkPaymentCreatePostResponse> =
        BackendCaller.executeCall { http.authorizedSdkApi().createPayment(request) }
}
