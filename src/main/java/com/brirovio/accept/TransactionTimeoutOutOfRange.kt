package com.brirovio.accept

import kotlin.time.Duration

/** Thrown when a transaction timeout is outside `[0, 120s]`. */
public data class TransactionTimeoutOutOfRange(
    val transactionTimeout: Duration,
) : AcceptException(
    "transactionTimeout must be between 0 and 120 seconds, was $transactionTimeout",
)
