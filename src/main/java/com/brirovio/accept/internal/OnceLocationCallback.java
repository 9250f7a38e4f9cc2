/*
 * Bridges location callbacks into a suspended coroutine. Each outcome, onLocation or
 * onUnavailable, first claims the callback through canSucceed, which flips a shared AtomicBoolean
 * and runs the onFinish action, so only the first outcome proceeds and any later one is just
 * logged. A location is logged, cached on the owning LocationFetcher with the current
 * elapsed-realtime stamp, and persisted before the continuation is resumed. A failure resumes the
 * continuation with a Kotlin Result failure. Either path resumes only while the continuation is
 * still active.
 */
package com.brirovio.accept.internal;

import android.location.Location;
import android.os.SystemClock;

import com.brirovio.accept.AcceptLogLevel;
import com.brirovio.accept.LocationUnavailable;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CancellableContinuation;

/**
 * Completes a pending location request at most once, with either a location or a failure.
 */
public final class OnceLocationCallback {
    public final LocationFetcher owner;
    public final CancellableContinuation continuation;
    public final String label;
    public final Function0 onFinish;
    /**
     * Completion flag: false until the first outcome claims this callback, then true for good.
     */
    public final AtomicBoolean half;

    public OnceLocationCallback(LocationFetcher owner, CancellableContinuation continuation, String label,
            Function0 onFinish) {
        this.owner = owner;
        this.continuation = continuation;
        this.label = label;
        this.onFinish = onFinish;
        half = new AtomicBoolean(false);
    }

    /**
     * Claiming comes before any side effect, so a late or duplicate location never overwrites the
     * cache or resumes the continuation twice.
     */
    public final void onLocation(Location location) {
        if (!canSucceed()) {
            AcceptLog.warn(null, new LocationAfterCompletionLog(this), 2);
            return;
        }
        LocationReceivedLog receivedLog = new LocationReceivedLog(this, location);
        LogChannel category = LogChannel.INTERNAL;
        AcceptLogLevel level = AcceptLogLevel.INFO;
        AcceptLog.log(level, category, null, receivedLog);
        LocationFetcher owner = this.owner;
        // The cache entry is stamped with elapsedRealtime, a monotonic clock, so its age can be
        // judged even if the wall clock changes.
        owner.setCachedLocation(new CachedLocation(location, SystemClock.elapsedRealtime()));
        AcceptLog.log(level, category, null, new LocationCachedLog(location));
        owner.persistLocation(location);
        // Caching and persisting have already happened at this point, so a cancelled request still
        // leaves the fresh location stored.
        if (!this.continuation.isActive()) {
            AcceptLog.warn(null, new LocationContinuationInactiveLog(this), 2);
            return;
        }
        this.continuation.resumeWith(location);
    }

    public void onUnavailable(LocationUnavailable exception) {
        if (!canSucceed()) {
            AcceptLog.warn(exception, new FailureAfterCompletionLog(this), 2);
            return;
        }
        AcceptLog.warn(exception, new LocationRequestFailedLog(this), 2);
        if (!this.continuation.isActive()) {
            AcceptLog.warn(null, new FailureContinuationInactiveLog(this), 2);
            return;
        }
        // createFailure wraps the exception so the suspended caller sees it thrown when it
        // resumes.
        this.continuation.resumeWith(ResultKt.createFailure(exception));
    }

    /**
     * Marks this callback as done and runs the finish action; returns false if it was already done.
     */
    public final boolean canSucceed() {
        // compareAndSet lets exactly one of several concurrent callers win; every other caller
        // gets false without running onFinish.
        if (!half.compareAndSet(false, true)) {
            return false;
        }
        Function0 onFinish = this.onFinish;
        Throwable error = null;
        // A throwing onFinish is logged but not rethrown, so the claim still stands and the caller
        // still delivers its outcome.
        try {
            onFinish.invoke();
        } catch (Throwable thrown) {
            error = thrown;
        }
        if (error != null) {
            AcceptLog.warn(error, new CleanupFailedLog(this), 2);
        }
        return true;
    }
}
