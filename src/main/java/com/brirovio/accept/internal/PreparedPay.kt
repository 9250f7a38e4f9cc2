package com.brirovio.accept.internal

import android.content.Intent

/**
 * An [intent] prepared for a payment, together with its [paymentToken].
 */
internal data class PreparedPay(val intent: Intent, val paymentToken: String)
