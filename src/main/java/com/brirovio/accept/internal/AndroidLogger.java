/*
 * Routes SDK log calls to android.util.Log, choosing the Log method from the AcceptLogLevel. One
 * shared instance is created when the class loads.
 */
package com.brirovio.accept.internal;

public final class AndroidLogger implements com.brirovio.accept.AcceptLogger {
    public static final com.brirovio.accept.internal.AndroidLogger INSTANCE;

    static {
        com.brirovio.accept.internal.AndroidLogger androidLogger = new com.brirovio.accept.internal.AndroidLogger();
        INSTANCE = androidLogger;
    }

    @Override
    public final void log(com.brirovio.accept.AcceptLogLevel level, java.lang.String tag, java.lang.String message, java.lang.Throwable throwable) {
        switch (level) {
            // NONE drops the message without writing anything.
            case NONE: {
            break;
            }
            case ERROR: {
            // ERROR and WARN always use the three-argument overloads and pass the throwable
            // through even when it is null.
            android.util.Log.e(tag, message, throwable);
            break;
            }
            case WARN: {
            android.util.Log.w(tag, message, throwable);
            break;
            }
            case INFO: {
            // INFO, DEBUG and VERBOSE use the two-argument overload when there is no throwable, so
            // a stack trace is added only when a throwable is given.
            if (throwable != null) {
            android.util.Log.i(tag, message, throwable);
            } else {
            android.util.Log.i(tag, message);
            }
            break;
            }
            case DEBUG: {
            if (throwable != null) {
            android.util.Log.d(tag, message, throwable);
            } else {
            android.util.Log.d(tag, message);
            }
            break;
            }
            case VERBOSE: {
            if (throwable != null) {
            android.util.Log.v(tag, message, throwable);
            } else {
            android.util.Log.v(tag, message);
            }
            break;
            }
            default: {
            // Reached only for a constant outside the six handled above. A null level fails
            // earlier, because a switch on a null enum throws NullPointerException.
            throw new kotlin.NoWhenBranchMatchedException();
            }
        }
    }
}
