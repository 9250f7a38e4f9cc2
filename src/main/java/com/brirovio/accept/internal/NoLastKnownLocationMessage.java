/*
 * Supplies a fixed log message, built only when invoked, for the case where no usable last-known
 * location exists.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class NoLastKnownLocationMessage implements Function0 {
    public static String describeMissingLocation() { return "LocationProvider: no usable OS last-known location found"; }

    @Override
    public final Object invoke() { return describeMissingLocation(); }
}
