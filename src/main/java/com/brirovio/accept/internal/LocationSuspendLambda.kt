/*
 * Wraps a location lookup as a suspend function value. Invoking it ignores the scope and returns
 * whatever requestCurrentLocation gives for the held manager.
 */
package com.brirovio.accept.internal

import android.location.Location
import android.location.LocationManager
import kotlinx.coroutines.CoroutineScope

internal class LocationSuspendLambda(
    val receiver: LocationFetcher,
    val locationManager: LocationManager,
) : suspend (CoroutineScope) -> Location? {
    override suspend fun invoke(scope: CoroutineScope): Location? {
        return receiver.requestCurrentLocation(locationManager)
    }
}
