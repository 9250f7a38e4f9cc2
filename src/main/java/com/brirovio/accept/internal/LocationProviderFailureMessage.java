/*
 * Supplies one fixed failure text about location provider registration, both from a static method
 * and as a Kotlin no-argument function.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class LocationProviderFailureMessage implements Function0 {
    public static String failureMessage() {
        return "LocationProvider: API 30 failed to register any location provider";
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return failureMessage();
    }
}
