package com.brirovio.accept.internal

import com.brirovio.accept.NotAuthenticated
import com.brirovio.accept.SdkState
import com.brirovio.accept.domain.data.PaymentStatus

internal class EventSender(
    private val paymentRepository: PaymentRepository,
    private val sessionStore: SessionStore,
) {
    /**
     * Returns the status of a payment, or fails with [NotAuthenticated] while the SDK is not
     * authenticated.
     */
    suspend fun getPaymentStatus(paymentId: String): Result<PaymentStatus> =
        if (sessionStore.state.value !is SdkState.Authenticated) {
            // The session state is checked before the repository is called, so no request is made
            // while unauthenticated.
            Result.failure(NotAuthenticated)
        } else {
            // paymentRepository already returns a Result.
            paymentRepository.getPaymentStatus(paymentId)
        }
}
