/*
 * Supplies a fixed log line, holding no state, which says the persisted location fix is kept
 * because it is newer.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class PersistedFixNewerMessage implements Function0 {
    public static String message() {
        return "LocationProvider: keeping the persisted fix, it is newer than this one";
    }

    @Override
    public final Object invoke() {
        return message();
    }
}
