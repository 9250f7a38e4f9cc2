/*
 * Refunds a payment by sending the captured RefundRequest through the client's SDK API client.
 */
package com.brirovio.accept.internal

internal class ProcessLambda(
    val `$this_with`: AsyncRequestRunner,
    val `$input`: RefundRequest,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = `$this_with`.client.sdkApiClient().refundPayment(`$input`)
}
