package com.brirovio.accept.domain.data

/**
 * Controls how receipts are printed.
 */
public sealed interface ReceiptPrintBehavior {

    /**
     * Sealed set of three modes; OnDemand, not Disabled, is Show's default.
     */
    public data object Disabled : ReceiptPrintBehavior

    /** Default for [PaymentReceiptConfig.Show]. */
    public data object OnDemand : ReceiptPrintBehavior

    public data object Automatic : ReceiptPrintBehavior
}
