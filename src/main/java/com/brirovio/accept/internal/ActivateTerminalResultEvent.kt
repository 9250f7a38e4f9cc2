/*
 * Pairs an activation result with the identifier of the request it answers.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.ActivateTerminalResult

internal data class ActivateTerminalResultEvent(
    val requestId: String,
    val result: ActivateTerminalResult,
)
