package com.brirovio.accept.internal;

import com.brirovio.accept.AcceptLogLevel;
import com.brirovio.accept.AcceptLogger;

import kotlin.jvm.functions.Function0;

/**
 * Internal logging facade.
 *
 * Up to two backends run in parallel:
 *  - the {@link #sink}, which receives {@link LogChannel#PUBLIC} entries while
 *    {@link #level} is not {@link AcceptLogLevel#NONE} and the entry falls within it;
 *  - the optional {@link #betterStack} backend, which receives every entry once set.
 *
 * When neither backend would receive an entry, its message is never computed.
 */
public final class AcceptLog {
    public static volatile BetterStackLogger betterStack;
    public static volatile AcceptLogLevel level = AcceptLogLevel.NONE;
    public static volatile AcceptLogger sink = AndroidLogger.INSTANCE;

    private static final String TAG = "AcceptSDK";

    // Bit 1 of defaults drops the throwable; bit 2 sends the entry on the internal channel.
    public static void error(Throwable throwable, Function0 message, int defaults) {
        // For example, defaults=3 logs on INTERNAL without the throwable, and defaults=0 keeps the
        // throwable on PUBLIC.
        Throwable cause = (defaults & 1) != 0 ? null : throwable;
        LogChannel channel = (defaults & 2) != 0 ? LogChannel.INTERNAL : LogChannel.PUBLIC;
        log(AcceptLogLevel.ERROR, channel, cause, message);
    }

    // Bit 1 of defaults drops the throwable; bit 2 sends the entry on the internal channel.
    public static void warn(Throwable throwable, Function0 message, int defaults) {
        Throwable cause = (defaults & 1) != 0 ? null : throwable;
        LogChannel channel = (defaults & 2) != 0 ? LogChannel.INTERNAL : LogChannel.PUBLIC;
        log(AcceptLogLevel.WARN, channel, cause, message);
    }

    public static void log(AcceptLogLevel level, LogChannel channel, Throwable throwable, Function0 message) {
        boolean androidActive = false;
        if (channel == LogChannel.PUBLIC) {
            AcceptLogLevel current = AcceptLog.level;
            // An entry passes when its ordinal is at most the configured level's ordinal, so the
            // enum's declaration order drives filtering. INTERNAL entries never reach the sink.
            androidActive = current != AcceptLogLevel.NONE && level.ordinal() <= current.ordinal();
        }
        // The volatile field is read once, so the null check and the later call use the same
        // backend even if it is reassigned concurrently.
        BetterStackLogger remote = betterStack;
        if (!androidActive && remote == null) {
            return;
        }

        String text = (String) message.invoke(); // compute once; shared across both backends
        AcceptLogger logger = sink;
        if (androidActive) {
            logger.log(level, TAG, text, throwable);
        }
        if (remote != null) {
            remote.log(level, TAG, text, throwable);
        }
    }
}
