/*
 * Models a payment outcome: success with a payment token and optional auth code and receipt data,
 * decline with optional receipt data, cancellation, or failure with a reason; each case may carry
 * optional string metadata.
 */
package com.brirovio.accept.domain.data

public sealed interface PayResult {
    public data class Success(
        public val paymentToken: String,
        public val metadata: Map<String, String>? = null,
        public val authCode: String? = null,
        public val receiptDetails: ReceiptDetails? = null,
        public val receiptUrl: String? = null,
    ) : PayResult
    public data class Declined(
        public val metadata: Map<String, String>? = null,
        public val receiptDetails: ReceiptDetails? = null,
        public val receiptUrl: String? = null,
    ) : PayResult
    public data class Canceled(public val metadata: Map<String, String>? = null) : PayResult
    public data class Failed(public val reason: PayFailureReason, public val metadata: Map<String, String>? = null) : PayResult
}
