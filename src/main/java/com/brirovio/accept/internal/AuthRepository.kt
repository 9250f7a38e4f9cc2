/*
 * Wraps the account, currency and payment endpoints of service.service as Result values. Each
 * call's response goes through toResult, and safeApiCall wraps each block. Create, refund and
 * cancel call newIdempotencyKey inside the block on every call, so no key is stored or shared
 * between calls.
 */
package com.brirovio.accept.internal

internal class AuthRepository(
    private val service: HttpServiceHolder,
) {
    /**
     * This read-only lookup sends no idempotency key.
     */
    suspend fun fetchDetails(customerId: String): Result<DetailsResponse> =
        safeApiCall { service.service.detailsGet(customerId).toResult() }

    suspend fun convertCurrency(
        amount: Double,
        exchangeRate: Double,
    ): Result<SdkCurrencyConversionPostResponse> = safeApiCall {
        // Both arguments are Doubles, so naming them keeps amount and exchangeRate from being
        // swapped.
        service.service.currencyConversionPost(
            amount = amount,
            exchangeRate = exchangeRate,
        ).toResult()
    }

    suspend fun createPayment(request: SdkPaymentCreatePostRequest): Result<SyncPaymentResponse> =
        safeApiCall {
            service.service.paymentCreatePost(
                idempotencyKey = newIdempotencyKey(),
                sdkPaymentCreatePostRequest = request,
            ).toResult()
        }

    suspend fun refundPayment(request: SdkPaymentRefundPostRequest): Result<SdkPaymentRefundGetResponse> =
        safeApiCall {
            service.service.paymentRefundPost(
                idempotencyKey = newIdempotencyKey(),
                sdkPaymentRefundPostRequest = request,
            ).toResult()
        }

    suspend fun cancelPayment(request: CancelPaymentRequest): Result<CancelPaymentResponse> =
        safeApiCall {
            service.service.cancelPost(
                idempotencyKey = newIdempotencyKey(),
                cancelPaymentRequest = request,
            ).toResult()
        }
}
