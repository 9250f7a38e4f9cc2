/*
 * Feeds each line from the Ktor client's logging plugin into AcceptLog at DEBUG level on the
 * INTERNAL channel, with no throwable.
 */
package com.brirovio.accept.internal;

public final class KtorLogBridge implements io.ktor.client.plugins.logging.Logger {
    @Override
    public final void log(java.lang.String message) {
        com.brirovio.accept.AcceptLogLevel level = com.brirovio.accept.internal.AcceptLog.level;
        // The message is wrapped in a lambda so AcceptLog receives it lazily. passthrough returns
        // the message unchanged.
        kotlin.jvm.functions.Function0 lazyMessage = () -> {
                    return passthrough(message);
                };
        com.brirovio.accept.internal.LogChannel channel = com.brirovio.accept.internal.LogChannel.INTERNAL;
        com.brirovio.accept.internal.AcceptLog.log(com.brirovio.accept.AcceptLogLevel.DEBUG, channel, null,
                lazyMessage);
    }

    public static final java.lang.String passthrough(java.lang.String message) {
        return message;
    }
}
