/*
 * Supplies fixed log text for a missing location permission, usable directly or as a deferred
 * Function0.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class PermissionDeniedLogMessage implements Function0 {

    public static String message() {
        return "LocationProvider: location permission is not granted";
    }

    @Override
    public final Object invoke() {
        return message();
    }
}
