/*
 * Supplies a fixed log message for the case where no location has been persisted; invoke returns
 * the constant that message returns.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class NoPersistedLocationLog implements Function0 {
    private static final String MESSAGE = "LocationProvider: no persisted location stored";

    public static String message() {
        return MESSAGE;
    }

    @Override
    public final Object invoke() {
        return message();
    }
}
