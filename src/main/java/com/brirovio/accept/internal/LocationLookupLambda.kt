/*
 * Requests a single location using one of two strategies chosen by Android version. Both
 * strategies get the same fetcher, manager and provider list, and each logs at info level which
 * path was taken before delegating.
 */
package com.brirovio.accept.internal

import android.location.Location
import android.location.LocationManager
import android.os.Build
import com.brirovio.accept.AcceptLogLevel

/** Looks up a location through [locator], choosing the request by SDK level; may return `null`. */
class LocationLookupLambda(
    private val locator: LocationFetcher,
    private val locationManager: LocationManager,
    private val providers: ArrayList<String>,
) {
    suspend operator fun invoke(): Location? {
        // API 31 (S) and newer use the current-location request; any older level takes the
        // location-updates fallback.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Accept.log(AcceptLogLevel.INFO, LogChannel.INTERNAL, null, LiveFixLog())
            LocationFetcher.requestCurrentLocations(locator, locationManager, providers)
        } else {
            Accept.log(AcceptLogLevel.INFO, LogChannel.INTERNAL, null, LiveFixFallbackLog())
            LocationFetcher.requestLocationUpdates(locator, locationManager, providers)
        }
    }
}
