package com.brirovio.accept.internal

import com.brirovio.accept.NotAuthenticated
import com.brirovio.accept.SdkState

/** Requests payment details only while the SDK is authenticated. */
class AuthenticatedCaller(
    private val gateway: PaymentRepository,
    private val stateStore: SessionStore,
) {
    /**
     * Checked once per call; any other state, Idle included, returns NotAuthenticated without
     * calling the gateway.
     */
    suspend fun callAuthenticated(paymentId: String): Result<PaymentDetails> = if (stateStore.mutableState.value is SdkState.Authenticated) {
        gateway.getPaymentDetails(paymentId)
    } else {
        Result.failure(NotAuthenticated)
    }
}
