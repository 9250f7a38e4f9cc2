/*
 * Offers short per-level logging calls that all route to AcceptLog, choosing the public category
 * when toIntegrator is true and the internal one otherwise.
 */
package com.brirovio.accept.internal.extension

import com.brirovio.accept.AcceptLogLevel
import com.brirovio.accept.internal.AcceptLog
import com.brirovio.accept.internal.LogCategory

internal object ExtensionLog {

    /**
     * The message lambda reaches AcceptLog unevaluated, and debug and info pass no throwable.
     */
    fun d(toIntegrator: Boolean = false, message: () -> String) {
        AcceptLog.log(AcceptLogLevel.DEBUG, if (toIntegrator) LogCategory.PUBLIC else LogCategory.INTERNAL, null, message)
    }

    fun i(toIntegrator: Boolean = false, message: () -> String) {
        AcceptLog.log(AcceptLogLevel.INFO, if (toIntegrator) LogCategory.PUBLIC else LogCategory.INTERNAL, null, message)
    }

    /**
     * Warn and error take an optional throwable that goes along with the message.
     */
    fun w(throwable: Throwable? = null, toIntegrator: Boolean = false, message: () -> String) {
        AcceptLog.log(AcceptLogLevel.WARN, if (toIntegrator) LogCategory.PUBLIC else LogCategory.INTERNAL, throwable, message)
    }

    fun e(throwable: Throwable? = null, toIntegrator: Boolean = false, message: () -> String) {
        AcceptLog.log(AcceptLogLevel.ERROR, if (toIntegrator) LogCategory.PUBLIC else LogCategory.INTERNAL, throwable, message)
    }
}
