/*
 * An activation ends in exactly one of three cases, which a `when` can match exhaustively.
 */
package com.brirovio.accept

/** Outcome of a terminal activation. */
public sealed interface ActivateTerminalResult {
    public data object Success : ActivateTerminalResult
    public data object Canceled : ActivateTerminalResult
    /**
     * Only this case carries data: the reason the activation failed.
     */
    public data class Failed(val reason: ActivateTerminalFailureReason) : ActivateTerminalResult
}
