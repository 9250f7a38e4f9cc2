/*
 * Reads the session store's state once per call and reaches the repository only when it is
 * Authenticated, so the check is not repeated while the suspending cancel runs.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.NotAuthenticated
import com.brirovio.accept.SdkState
import com.brirovio.accept.domain.data.PaymentState

/** Cancels a payment only while the SDK is authenticated. */
internal class AuthenticatedCaller(
    private val gateway: PaymentRepository,
    private val stateStore: SessionStore,
) {
    suspend fun callAuthenticated(paymentId: String): Result<PaymentState> = if (stateStore.mutableState.value is SdkState.Authenticated) {
        gateway.cancelPayment(paymentId)
    } else {
        // Every non-authenticated state returns NotAuthenticated without calling the gateway.
        Result.failure(NotAuthenticated)
    }
}
