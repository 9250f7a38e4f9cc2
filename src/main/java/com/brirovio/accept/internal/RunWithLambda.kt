/*
 * Suspend callable that passes its stored payment request to the client's createPayment call.
 */
package com.brirovio.accept.internal

internal class RunWithLambda(
    private val owner: AuthRepository,
    private val payload: SdkPaymentCreatePostRequest,
) : suspend () -> Any? {

    override suspend fun invoke(): Any? =
        owner.clientProvider.client.createPayment(payload)
}
