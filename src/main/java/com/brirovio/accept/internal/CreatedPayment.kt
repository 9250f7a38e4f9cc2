package com.brirovio.accept.internal

import java.util.UUID

/** Result of a payment creation request. */
public data class CreatedPayment(
    /** Payment id. */
    public val paymentId: UUID,
    /** Payment token. */
    public val paymentToken: String,
    /** Receipt URL when available. */
    public val receiptUrl: String?,
)
