/*
 * Wraps the API request runner and turns its responses into the SDK's payment results: create,
 * query, cancel and refund a payment, and look up a location id from coordinates. Each call passes
 * a request to an overloaded `api.run` and gets back a `Result`. Success values are mapped into
 * domain types. Failures go through one of two error-translation rules: `mapErrors` for
 * token-based calls, and an inline unauthorized-only rule for `fetchLocationId` and
 * `createPayment`.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.PaymentNotFound
import com.brirovio.accept.SessionExpired
import com.brirovio.accept.UnsupportedCurrency
import com.brirovio.accept.domain.data.PaymentState
import com.brirovio.accept.domain.data.PaymentStatus
import com.brirovio.accept.domain.data.RefundReason
import java.util.UUID

internal class PaymentRepository(
    private val api: AsyncRequestRunner,
) {
    /**
     * Only the returned `statusId` is used. Because this is `mapCatching`, an exception thrown by
     * the state mapper becomes a failure instead of escaping.
     */
    suspend fun cancelPayment(paymentToken: String): Result<PaymentState> = mapErrors(
        api.run(CancelPaymentRequest(paymentToken = paymentToken)).mapCatching { PaymentStateMapper.toPaymentState(it.statusId) },
    )

    /**
     * The query is sent with the bare token string. Each response field is copied across, and the
     * two currency ids are reported by their `name`.
     */
    suspend fun getPaymentStatus(paymentToken: String): Result<PaymentStatus> = mapErrors(
        api.run(paymentToken).mapCatching { r ->
            PaymentStatus(
                state              = PaymentStateMapper.toPaymentState(r.statusId),
                paymentToken       = r.paymentToken,
                requestedAmount    = r.requestedAmount,
                requestedCurrency  = r.requestedCurrencyId.name,
                settlementAmount   = r.settlementAmount,
                settlementCurrency = r.settlementCurrencyId.name,
                createdAt          = r.createdAt,
                receiptUrl         = r.receiptUrl,
                processedAt        = r.processedAt,
            )
        },
    )

    suspend fun refundPayment(paymentToken: String, reason: RefundReason): Result<PaymentState> {
        // Because this `when` is used as a value, it must cover every `RefundReason`. Adding a
        // reason therefore means adding a branch here.
        val apiReason = when (reason) {
            RefundReason.CustomerRequest -> RefundReasonCode.CustomerRequest
            RefundReason.Duplicate -> RefundReasonCode.Duplicate
            RefundReason.Fraudulent -> RefundReasonCode.Fraudulent
            RefundReason.ExpiredCharge -> RefundReasonCode.ExpiredCharge
        }
        // The payment being refunded is sent as the refund's source token.
        return mapErrors(
            api.run(SdkPaymentRefundPostRequest(apiReason, sourcePaymentToken = paymentToken)).mapCatching { PaymentStateMapper.toPaymentState(it.statusId) },
        )
    }

    /**
     * Unlike `mapErrors`, a not-found error is not translated here and is returned unchanged.
     */
    suspend fun fetchLocationId(latitude: Double, longitude: Double): Result<UUID> {
        val result = api.run(latitude, longitude)
        return when (val e = result.exceptionOrNull()) {
            is UnauthorizedError -> Result.failure(SessionExpired)
            // `getOrThrow` cannot throw on this branch because the exception was checked to be
            // null.
            null -> Result.success(result.getOrThrow().locationId)
            else -> Result.failure(e)
        }
    }

    /**
     * An unknown currency is thrown rather than returned as a failure. Callers must handle both
     * paths.
     */
    @Throws(UnsupportedCurrency::class)
    suspend fun createPayment(
        amount: Long,
        fiatCurrency: String,
        locationId: UUID,
        latitude: Double,
        longitude: Double,
        paymentToken: String?,
    ): Result<CreatedPayment> {
        // The match ignores case, so "usd" selects a currency named "USD". With no match, nothing
        // is sent to the API.
        val currency = Currency.all.firstOrNull { it.name.equals(fiatCurrency, ignoreCase = true) }
            ?: throw UnsupportedCurrency(fiatCurrency)
        // Coordinates and amount travel as strings, for example an amount of 1250 becomes "1250".
        // A null `paymentToken` is passed through as null.
        val result = api.run(
            SdkPaymentCreatePostRequest(
                latitude.toString(),
                longitude.toString(),
                locationId,
                currency,
                amount.toString(),
                currency,
                paymentToken,
            ),
        )
        // Same error rule as fetchLocationId: only an expired session is translated, and every
        // other failure is returned as is.
        return when (val e = result.exceptionOrNull()) {
            is UnauthorizedError -> Result.failure(SessionExpired)
            null -> {
                val r = result.getOrThrow()
                Result.success(
                    CreatedPayment(
                        paymentId    = r.paymentId,
                        paymentToken = r.paymentToken,
                        receiptUrl   = r.receiptUrl,
                    ),
                )
            }
            else -> Result.failure(e)
        }
    }

    // Maps API errors to the public session and not-found failures.
    private fun <T> mapErrors(result: Result<T>): Result<T> {
        // Any other failure, and every success, is returned as it is.
        return when (result.exceptionOrNull()) {
            is UnauthorizedError -> Result.failure(SessionExpired)
            is NotFoundError -> Result.failure(PaymentNotFound)
            else -> result
        }
    }
}
