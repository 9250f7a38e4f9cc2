/*
 * Ties a PayResult to the requestId it belongs to.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.domain.data.PayResult

internal data class PayResultEvent(
    val requestId: String,
    val result: PayResult,
)
