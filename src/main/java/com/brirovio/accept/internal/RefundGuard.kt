/*
 * Refunds a payment only when the SDK state is Authenticated; otherwise it fails at once with
 * NotAuthenticated and never calls the repository.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.NotAuthenticated
import com.brirovio.accept.SdkState
import com.brirovio.accept.domain.data.PaymentState
import com.brirovio.accept.domain.data.RefundReason

internal class RefundGuard(private val refundClient: PaymentRepository, private val sdkStateHolder: SdkStateHolder) {
    suspend fun refund(paymentId: String, reason: RefundReason): Result<PaymentState> {
        // Reads the state once at call time, so a change made after this check is not seen.
        if (sdkStateHolder.mutableState.value !is SdkState.Authenticated) {
            return Result.failure(NotAuthenticated)
        }

        return refundClient.refundPayment(paymentId, reason)
    }
}
