/*
 * Keeps one process-wide PaymentDisplay, starting at the default, which any thread can read or
 * replace.
 */
package com.brirovio.accept.internal;

import com.brirovio.accept.domain.data.PaymentDisplay;

public abstract class PaymentDisplayHolder {
    /** Presentation settings currently in effect. */
    public static volatile PaymentDisplay current = PaymentDisplay.Default.INSTANCE;
}
