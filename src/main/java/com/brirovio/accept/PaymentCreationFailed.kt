package com.brirovio.accept

/** Payment creation failed; [cause] holds the underlying error. */
public data class PaymentCreationFailed(override val cause: Throwable) : AcceptException("payment creation failed", cause)
