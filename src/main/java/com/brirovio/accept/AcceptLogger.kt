package com.brirovio.accept

/**
 * Pluggable SDK logger. Set via [com.brirovio.accept.Accept.setLogger].
 *
 * @param level severity of the event.
 * @param tag short identifier for the subsystem issuing the log call.
 * @param message the log message.
 * @param throwable optional exception attached to the entry.
 */
public fun interface AcceptLogger {
    /**
     * As a fun interface it can be passed to setLogger as a lambda. throwable is null when no
     * exception is attached.
     */
    public fun log(level: AcceptLogLevel, tag: String, message: String, throwable: Throwable?)
}
