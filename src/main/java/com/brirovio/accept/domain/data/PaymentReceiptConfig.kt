/*
 * Describes what happens to the receipt after a payment: dismiss it at once, or show it with QR
 * code, dismissal and printing options.
 */
package com.brirovio.accept.domain.data

sealed interface PaymentReceiptConfig {
    data object DismissImmediately : PaymentReceiptConfig

    data class Show(
        val showQrCodeReceipt: Boolean = true,
        val dismissBehavior: DismissBehavior = DismissBehavior.Manual,
        val printBehavior: ReceiptPrintBehavior = ReceiptPrintBehavior.OnDemand,
    ) : PaymentReceiptConfig
}
