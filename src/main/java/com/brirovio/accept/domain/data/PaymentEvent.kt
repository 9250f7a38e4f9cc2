/*
 * Models payment progress events: creating, creation failing with an AcceptException, launch, a
 * PayResult outcome, or creation completed with a token and optional receipt URL.
 */
package com.brirovio.accept.domain.data

import com.brirovio.accept.AcceptException

public sealed interface PaymentEvent {
    public data object Creating : PaymentEvent
    public data class CreationFailed(public val cause: AcceptException) : PaymentEvent
    public data object Launched : PaymentEvent
    public data class Result(public val payResult: PayResult) : PaymentEvent
    public data class Created(public val paymentToken: String, public val receiptUrl: String? = null) : PaymentEvent
}
