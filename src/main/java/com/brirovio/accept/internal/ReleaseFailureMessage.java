/*
 * When invoked, builds a message that names the owning callback's label and reports that releasing
 * the platform request failed.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class ReleaseFailureMessage implements Function0 {
    public final OnceLocationCallback owner;

    public ReleaseFailureMessage(OnceLocationCallback owner) { this.owner = owner; }

    @Override
    public final String invoke() { return "LocationProvider: " + String.valueOf(this.owner.label + " releasing the platform request failed"); }
}
