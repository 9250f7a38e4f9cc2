/*
 * Refund reasons as singletons, so callers can compare them by identity or with an exhaustive
 * when.
 */
package com.brirovio.accept.domain.data

/** Reason given for a refund. */
public sealed interface RefundReason {
    public data object CustomerRequest : RefundReason
    public data object Duplicate : RefundReason
    public data object Fraudulent : RefundReason
    public data object ExpiredCharge : RefundReason
}
