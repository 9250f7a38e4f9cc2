/*
 * Unregisters every LocationListener held in a map from a LocationManager, then empties the map.
 * It logs the removal at INFO and each failed removal as a warning. As a Function0 it can be
 * stored and invoked later, and with an empty map it does nothing and returns Unit.
 */
package com.brirovio.accept.internal;

public final class RemoveListenersAction implements kotlin.jvm.functions.Function0 {
    public final android.location.LocationManager locationManager;
    /**
     * The same map object the caller passed in, not a copy. invoke clears it in place, so the
     * caller sees it empty afterwards.
     */
    public final java.util.LinkedHashMap listeners;

    public RemoveListenersAction(com.brirovio.accept.internal.LocationFetcher fetcher,
            android.location.LocationManager locationManager, java.util.LinkedHashMap listeners) {
        this.locationManager = locationManager;
        this.listeners = listeners;
    }

    @Override
    public final java.lang.Object invoke() {
        android.location.LocationManager locationManager = this.locationManager;
        java.util.LinkedHashMap listeners = this.listeners;
        // An empty map skips both the log line and the loop, so calls after the first are silent
        // until new listeners are added.
        if (!listeners.isEmpty()) {
            com.brirovio.accept.AcceptLogLevel level = com.brirovio.accept.internal.DisplayLogger.level;
            kotlin.jvm.functions.Function0 lazyMessage = new com.brirovio.accept.internal.RemovingListenersMessage(listeners);
            com.brirovio.accept.internal.LogChannel channel = com.brirovio.accept.internal.LogChannel.INTERNAL;
            com.brirovio.accept.internal.DisplayLogger.log(com.brirovio.accept.AcceptLogLevel.INFO, channel, null,
                    lazyMessage);
            // Iterates over the values only, because removeUpdates needs just the listener.
            java.util.Iterator iterator = listeners.values().iterator();
            while (iterator.hasNext()) {
                android.location.LocationListener listener = (android.location.LocationListener) iterator.next();
                java.lang.Object result;
                // Each removeUpdates runs in its own try, so one listener that fails to unregister
                // does not stop the others from being removed.
                try {
                    kotlin.Result.Companion companion = kotlin.Result.Companion;
                    locationManager.removeUpdates(listener);
                    kotlin.Unit unit = kotlin.Unit.INSTANCE;
                    result = kotlin.Result.constructor_impl(unit);
                } catch (java.lang.Throwable e) {
                    kotlin.Result.Companion companion2 = kotlin.Result.Companion;
                    result = kotlin.Result.constructor_impl(kotlin.ResultKt.createFailure(e));
                }
                java.lang.Throwable failureOrNull = kotlin.Result.exceptionOrNull_impl(result);
                // A failure is logged as a warning together with its throwable, and the loop moves
                // on to the next listener.
                if (failureOrNull != null) {
                    com.brirovio.accept.internal.DisplayLogger.warn(failureOrNull,
                            new com.brirovio.accept.internal.RemoveListenerFailureMessage(), 2);
                }
            }
            // Cleared after the loop, including listeners whose removal failed, so those entries
            // are dropped rather than retried.
            listeners.clear();
        }
        kotlin.Unit unit2 = kotlin.Unit.INSTANCE;
        return unit2;
    }
}
