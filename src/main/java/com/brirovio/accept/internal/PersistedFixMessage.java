/*
 * On invoke, builds a log message saying that no fix came within the fallback timeout, that a
 * persisted fix is being served, and how old that fix is.
 */
package com.brirovio.accept.internal;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

public final class PersistedFixMessage implements Function0 {
	public PersistedFixMessage(LocationFetcher settings, CachedLocation persistedFix) {
		this.settings = settings;
		this.persistedFix = persistedFix;
	}

	@Override
	public final String invoke() {
		// Age is elapsedRealtime minus the fix time, floored at 0, so at 5000 against a fix
		// stamped 5200 it prints 0ms, not -200ms.
		return "LocationProvider: " + String.valueOf(
				"no fix within " + this.settings.getFallbackTimeoutMillis() + "ms, serving the persisted fix from "
						+
						RangesKt.coerceAtLeast(SystemClock.elapsedRealtime() - this.persistedFix.getElapsedRealtimeMs(),
								0L) + "ms ago; the live fix keeps running");
	}

	public final LocationFetcher settings;
	public final CachedLocation persistedFix;
}
