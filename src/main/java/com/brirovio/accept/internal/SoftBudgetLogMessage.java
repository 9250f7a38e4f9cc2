/*
 * Builds a log line saying a live location attempt failed within the fallback timeout, which is
 * read from the fetcher each time invoke runs.
 */
package com.brirovio.accept.internal;

import kotlin.jvm.functions.Function0;

public final class SoftBudgetLogMessage implements Function0 {
    public final LocationFetcher locationFetcher;

    public SoftBudgetLogMessage(LocationFetcher locationFetcher) {
        this.locationFetcher = locationFetcher;
    }

    @Override
    public final String invoke() {
        return "LocationProvider: " + String.valueOf("live fix failed inside the " + locationFetcher.getFallbackTimeoutMillis() + "ms soft budget");
    }
}
