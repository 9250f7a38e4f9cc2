/*
 * Receives location updates from one named provider. Each update is logged at INFO with that
 * provider's name and then passed unchanged to the stored callback.
 */
package com.brirovio.accept.internal;

import com.brirovio.accept.AcceptLogLevel;

public final class ProviderLocationListener implements android.location.LocationListener {

    public final String providerName;
    public final OnceLocationCallback callback;

    public ProviderLocationListener(LocationFetcher locationProvider,
            OnceLocationCallback callback, String providerName) {
        this.providerName = providerName;
        this.callback = callback;
    }

    @Override
    public final void onLocationChanged(android.location.Location location) {
        String provider = this.providerName;
        ProviderCallbackLogMessage message = new ProviderCallbackLogMessage(provider);
        LogCategory category = LogCategory.INTERNAL;
        AcceptLog.log(AcceptLogLevel.INFO, category, null, message);
        // Logging comes first, so the log entry for an update always precedes whatever the
        // callback does with it.
        this.callback.onLocation(location);
    }
}
