/*
 * Wraps an authorization use case. authenticate logs the call, authorizes the token, logs any
 * failure, hands the result to unwrap, and then runs the prewarm callback.
 */
package com.brirovio.accept

import com.brirovio.accept.internal.AcceptLog
import com.brirovio.accept.internal.AuthInitializer
import com.brirovio.accept.internal.LogVisibility
import com.brirovio.accept.internal.unwrap

public class AcceptAuth internal constructor(
    private val authenticateUseCase: AuthInitializer,
    private val prewarmTerminal: () -> Unit,
) {

    /**
     * Authenticates with [merchantToken], then prewarms the terminal.
     */
    public suspend fun authenticate(merchantToken: String) {
        AcceptLog.log(AcceptLogLevel.INFO, LogVisibility.PUBLIC, null) { authenticateCalledMessage() }
        val result = authenticateUseCase.authorize(merchantToken)
            .onFailure { cause ->
                AcceptLog.log(AcceptLogLevel.ERROR, LogVisibility.PUBLIC, cause) { authenticateFailedMessage() }
            }
        result.unwrap()
        // Prewarming runs only after unwrap returns. If unwrap throws on a failed result, the
        // terminal is not prewarmed.
        prewarmTerminal()
    }
}

private fun authenticateCalledMessage(): String {
    return "authenticate() called"
}

private fun authenticateFailedMessage(): String {
    return "authenticate() failed"
}
