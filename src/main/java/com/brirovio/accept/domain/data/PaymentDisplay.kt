package com.brirovio.accept.domain.data

/**
 * Which display the payment prompt is shown on.
 */
public sealed interface PaymentDisplay {
    /**
     * Use the default display.
     */
    public data object Default : PaymentDisplay

    /**
     * Use the customer-facing display.
     */
    public data object CustomerFacing : PaymentDisplay

    /**
     * Use the display with the given [displayId].
     */
    public data class Specific(public val displayId: Int) : PaymentDisplay
}
