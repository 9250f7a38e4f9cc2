/*
 * Wraps the registry's holdForPayment call as an invokable suspend action that adds no logic.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.internal.extension.PaymentReaderRegistry

internal class HoldForPaymentAction {
    suspend operator fun invoke() {
        PaymentReaderRegistry.holdForPayment()
    }
}
