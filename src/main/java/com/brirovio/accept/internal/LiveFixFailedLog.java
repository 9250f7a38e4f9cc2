/*
 * Supplies a fixed log message about a failed live location fix; invoke and message return the
 * same constant.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class LiveFixFailedLog implements Function0 {
    private static final String MESSAGE = "LocationProvider: live fix failed";

    public static String message() {
        return MESSAGE;
    }

    @Override
    public final Object invoke() {
        return message();
    }
}
