/*
 * Resolves a device location by trying several sources in turn: an in-memory CachedLocation, the
 * platform's last-known fixes, a live fix request, and a persisted copy in
 * LocationPreferencesStore. getLocation checks permissions first. It returns any memory or
 * last-known fix at once, starting a background refresh if that fix is more than an hour old.
 * Otherwise it starts a live request, waits five seconds, falls back to memory or a persisted fix
 * no older than seven days, and then waits out the rest of the request. All callers share one
 * in-flight Deferred for live requests. On API 31+ providers are raced with getCurrentLocation,
 * while earlier versions register update listeners; both paths hand an OnceLocationCallback a
 * cleanup action for the losing providers.
 */
package com.brirovio.accept.internal

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationRequest
import android.os.Build
import android.os.CancellationSignal
import com.brirovio.accept.AcceptLogLevel
import com.brirovio.accept.LocationPermissionRequired
import com.brirovio.accept.LocationTimeout
import com.brirovio.accept.LocationUnavailable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

internal class LocationFetcher(
    private val context: Context,
    private val locationSource: LocationPreferencesStore,
) {
    /**
     * SupervisorJob keeps one failed request or save from cancelling the scope, so later requests
     * and persistence launches still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * One hour (3,600,000 ms); a memory or last-known fix older than this is still returned but
     * triggers a background refresh.
     */
    private val cacheMaxAgeMillis = 60 * 60 * 1000L
    /**
     * Hard limit for a live fix: it bounds the whole request in requestCurrentLocation and is also
     * the duration of each API 31 LocationRequest.
     */
    val currentLocationTimeoutMillis = 30_000L
    /**
     * Soft wait of 30,000 − 25,000 = 5,000 ms, after which getLocation prefers a cached or
     * persisted fix over waiting longer.
     */
    val fallbackTimeoutMillis = currentLocationTimeoutMillis - 25_000L
    /**
     * Seven days (604,800,000 ms), the oldest persisted fix getCachedLocation will accept.
     */
    private val staleLimitMillis = 7.days.inWholeMilliseconds
    /**
     * Holds the single live request shared by concurrent callers; it is null when none is running
     * and is reset on completion by startSharedRequest.
     */
    private val inFlightRequest = AtomicReference<Deferred<Location?>?>(null)
    /**
     * Volatile so a value written on one thread is seen by callers on others; getLocation re-reads
     * it after the soft wait.
     */
    @Volatile var cachedLocation: CachedLocation? = null

    suspend fun getLocation(): Location? {
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, CurrentLocationLog())
        val hasFine = context.checkSelfPermission(
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        val hasCoarse = context.checkSelfPermission(
            Manifest.permission.ACCESS_COARSE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED

        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, PermissionStateLog(hasFine, hasCoarse))

        // Either permission is enough; coarse-only still proceeds to the same providers.
        if (!hasFine && !hasCoarse) {
            AcceptLog.warn(null, PermissionDeniedLogMessage(), 0)
            throw LocationPermissionRequired
        }

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The memory cache wins; the system last-known lookup runs only when it is empty, and its
        // result seeds the cache.
        val cached = cachedLocation ?: getBestLastKnownLocation(locationManager)?.also { cachedLocation = it }
        if (cached != null) {
            AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, KnownLocationLog(cached))
            // Ages use the monotonic clock. Example: a fix at 1,000,000 ms read at 4,700,000 ms is
            // 3,700,000 ms old, which exceeds the hour, so a refresh starts.
            val age = (android.os.SystemClock.elapsedRealtime() -
                cached.elapsedRealtimeMs).coerceAtLeast(0L)
            if (age < 0L || age > cacheMaxAgeMillis) {
                AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, StaleLocationRefreshLog())
                // The refresh is not awaited; this call still returns the old fix below.
                startSharedRequest(locationManager)
            }
            return cached.location
        }

        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, LiveFixStartLog())
        val request = startSharedRequest(locationManager)
        var softWaitFailure: Throwable? = null

        val softWaitFix = try {
            // withTimeoutOrNull yields null when the five seconds run out, while the shared
            // request keeps running for later callers or the final await.
            withTimeoutOrNull(fallbackTimeoutMillis) {
                request.await()
            }
        } catch (throwable: Throwable) {
            // Rethrows if this caller was itself cancelled, so cancellation is not mistaken for a
            // soft-wait failure.
            coroutineContext.ensureActive()
            AcceptLog.warn(throwable, SoftBudgetLogMessage(this), 0)
            softWaitFailure = throwable
            null
        }

        softWaitFix?.let { return it }

        // Re-read because the field may have been set by other code during the wait.
        cachedLocation?.let {
            AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, SoftWaitFixMessage())
            return it.location
        }

        // Last resort before failing: a persisted fix, which getCachedLocation has already limited
        // to seven days.
        getCachedLocation()?.let {
            AcceptLog.warn(null, PersistedFixMessage(this, it), 0)
            return it.location
        }

        AcceptLog.warn(null, LocationFallbackMessage(), 0)
        // A failure from the soft wait is surfaced now, with a timeout mapped to LocationTimeout;
        // no second await is attempted.
        softWaitFailure?.let { throwable ->
            if (throwable is TimeoutCancellationException) {
                AcceptLog.warn(null, LocationTimeoutLog(this), 0)
                throw LocationTimeout
            }
            throw throwable
        }

        // Waits for the remainder of the request's own 30-second timeout; there is no separate
        // limit here.
        return try {
            request.await()
        } catch (throwable: Throwable) {
            coroutineContext.ensureActive()
            if (throwable is TimeoutCancellationException) {
                AcceptLog.warn(null, LocationTimeoutLog(this), 0)
                throw LocationTimeout
            }
            throw throwable
        }
    }

    /**
     * Any read error is logged and treated like an empty store, so persistence problems never fail
     * getLocation.
     */
    private suspend fun getCachedLocation(): CachedLocation? {
        val stored = runCatching { locationSource.readLastLocation() }.getOrElse { throwable ->
            AcceptLog.warn(throwable, PersistedLocationReadFailureLog(), 0)
            null
        }

        if (stored == null) {
            AcceptLog.warn(null, NoPersistedLocationLog(), 0)
            return null
        }

        // Wall-clock age because the stored time is epoch millis; a negative age from a clock set
        // backwards is rejected like an over-age one.
        val ageMillis = System.currentTimeMillis() - stored.timeMs
        if (ageMillis !in 0L..staleLimitMillis) {
            AcceptLog.warn(null, DiscardedLocationLog(ageMillis), 0)
            return null
        }

        return Location(stored.provider).apply {
            latitude = stored.latitude
            longitude = stored.longitude
            accuracy = stored.accuracyMeters
            time = stored.timeMs
        }.also {
            AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, PersistedLocationLog(stored, ageMillis))
        }.let {
            // The elapsed-realtime stamp is back-dated by the age. Example: a two-hour-old fix
            // gets now − 7,200,000, so the caller's one-hour staleness test treats it as stale.
            CachedLocation(
                location = it,
                elapsedRealtimeMs = android.os.SystemClock.elapsedRealtime() - ageMillis,
            )
        }
    }

    /**
     * Lock-free single-flight: the loop retries until it either joins the current request or
     * installs its own.
     */
    private fun startSharedRequest(
        locationManager: LocationManager,
    ): Deferred<Location?> {
        while (true) {
            val existing = inFlightRequest.get()
            if (existing != null) {
                AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, LiveFixJoinLog())
                return existing
            }

            // LAZY start means a Deferred that loses the compareAndSet never runs
            // requestCurrentLocation before it is cancelled.
            val created = scope.async(start = CoroutineStart.LAZY) {
                requestCurrentLocation(locationManager)
            }

            if (inFlightRequest.compareAndSet(null, created)) {
                // Clears the slot only if it still holds this Deferred, so a newer request is
                // never wiped out.
                created.invokeOnCompletion {
                    inFlightRequest.compareAndSet(created, null)
                }
                // Started only after the handler is attached, so completion is always observed.
                created.start()
                return created
            }

            created.cancel()
        }
    }

    private suspend fun requestCurrentLocation(
        locationManager: LocationManager,
    ): Location {
        // Every failure is logged and rethrown unchanged, so the shared Deferred completes
        // exceptionally for all joined callers.
        return try {
            val providers = getEnabledProviders(locationManager)
            // No enabled provider fails immediately with LocationUnavailable rather than waiting
            // for the timeout.
            if (providers.isEmpty()) {
                AcceptLog.warn(null, NoLocationProvidersLog(), 0)
                throw LocationUnavailable
            }
            withTimeout(currentLocationTimeoutMillis.milliseconds) {
                // LocationRequest.Builder, used by requestSingleFix, needs API 31, so older
                // devices take the listener path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    requestCurrentLocations(locationManager, providers)
                } else {
                    requestLocationUpdates(locationManager, providers)
                }
            }.also {
                AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, LiveFixSuccessLog(it))
            }
        } catch (throwable: Throwable) {
            AcceptLog.warn(throwable, LiveFixFailedLog(), 0)
            throw throwable
        }
    }

    @SuppressLint("MissingPermission")
    private suspend fun requestCurrentLocations(
        locationManager: LocationManager,
        providers: List<String>,
    ): Location = suspendCancellableCoroutine { continuation ->
        val cancellationSignals = CopyOnWriteArrayList<CancellationSignal>()
        // The label and cleanup action are passed through; cancelling the collected signals is how
        // the other providers' pending requests are ended.
        val callback = OnceLocationCallback(this, continuation, "API 31", CancelAllSignals(cancellationSignals))

        // Coroutine cancellation, including the 30-second withTimeout, is routed to the callback.
        continuation.invokeOnCancellation {
            callback.canSucceed()
        }

        if (providers.isEmpty()) {
            AcceptLog.warn(null, NoUsableProviderLog(), 0)
            callback.onUnavailable(LocationUnavailable)
            return@suspendCancellableCoroutine
        }

        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, RacingProvidersLog(ArrayList(providers)))

        // Counts providers that have not yet given up. It is decremented once per provider, either
        // on a null result or on a failed call. Example: three providers where two return null and
        // one throws go 3→2→1→0, and the last one reports unavailable.
        val remainingProviders = AtomicInteger(providers.size)
        providers.forEach { provider ->
            if (callback.half.get()) return@forEach

            val signal = CancellationSignal()
            cancellationSignals += signal
            // Checked again after adding the signal, because a winner may have cancelled the list
            // before this signal joined it.
            if (callback.half.get()) {
                signal.cancel()
                return@forEach
            }

            runCatching {
                requestSingleFix(
                    locationManager = locationManager,
                    provider = provider,
                    signal = signal,
                    callback = { location ->
                        if (location == null) {
                            AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, Api31ProviderOutLog(provider))
                            if (remainingProviders.decrementAndGet() == 0) {
                                AcceptLog.warn(null, NoLocationLog(), 0)
                                callback.onUnavailable(LocationUnavailable)
                            }
                        } else {
                            callback.onLocation(location)
                        }
                    },
                )
            }.onFailure { throwable ->
                AcceptLog.warn(throwable, ApiFailureMessage(provider), 0)
                if (remainingProviders.decrementAndGet() == 0) {
                    AcceptLog.warn(null, NoLocationLog(), 0)
                    callback.onUnavailable(LocationUnavailable)
                } else {
                    AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, Api31ProviderOutLog(provider))
                }
            }
        }
    }

    /**
     * Also consults the passive provider, since last-known fixes cost nothing to read.
     */
    private fun getBestLastKnownLocation(
        locationManager: LocationManager,
    ): CachedLocation? {
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, MemoryCacheEmptyLog())
        // Picks the most recent fix by elapsedRealtimeNanos, not the most accurate one.
        val bestLocation = ALL_PROVIDERS
            .asSequence()
            .mapNotNull { provider ->
                getLastKnownLocationFor(locationManager, provider)
            }
            .filter { location ->
                hasValidTimestamp(location)
            }
            .maxByOrNull { location -> location.elapsedRealtimeNanos }

        if (bestLocation == null) {
            AcceptLog.warn(null, NoLastKnownLocationMessage(), 0)
            return null
        }

        // Converts nanoseconds to milliseconds, for example 5,000,000,000 ns to 5,000 ms, to match
        // SystemClock.elapsedRealtime in getLocation.
        return CachedLocation(
            location = bestLocation,
            elapsedRealtimeMs = bestLocation.elapsedRealtimeNanos / 1_000_000,
        ).also {
            AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, SeededCacheLog(bestLocation, it))
            // The chosen fix is also persisted so it can serve as a fallback later.
            persistLocation(bestLocation)
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestSingleFix(
        locationManager: LocationManager,
        provider: String,
        signal: CancellationSignal,
        callback: (Location?) -> Unit,
    ) {
        // Interval 0 with a single update and a 30-second duration asks for one fix as soon as
        // possible; the platform may deliver null, which the caller counts as that provider giving
        // up.
        val request = LocationRequest.Builder(0L)
            .setQuality(LocationRequest.QUALITY_BALANCED_POWER_ACCURACY)
            .setDurationMillis(currentLocationTimeoutMillis)
            .setMaxUpdates(1)
            .build()

        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, StartLocationLog(provider, this))
        // Results arrive on the main executor; the shared counter and callback tolerate calls from
        // different threads.
        locationManager.getCurrentLocation(
            provider,
            request,
            signal,
            context.mainExecutor,
        ) { location ->
            callback(location)
        }
    }

    /**
     * Keeps SUPPORTED_PROVIDERS order; a provider whose enabled check throws is treated as
     * disabled.
     */
    private fun getEnabledProviders(locationManager: LocationManager): List<String> =
        SUPPORTED_PROVIDERS.filter { provider ->
            val enabled = runCatching { locationManager.isProviderEnabled(provider) }.getOrElse { error ->
                AcceptLog.warn(error, ProviderCheckFailedLog(provider), 0)
                false
            }
            AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, ProviderStateLog(provider, enabled))
            enabled
        }

    /**
     * Fire-and-forget: returns before the save finishes, and save errors are not reported to the
     * caller.
     */
    fun persistLocation(location: Location) {
        val storedLocation = StoredLocation(
            latitude = location.latitude,
            longitude = location.longitude,
            accuracyMeters = location.accuracy,
            provider = location.provider ?: "unknown",
            timeMs = location.time.takeIf { it > 0L } ?: System.currentTimeMillis(),
        )

        scope.launch {
            locationSource.saveLastLocation(storedLocation)
        }
    }

    @SuppressLint("MissingPermission")
    private fun getLastKnownLocationFor(
        locationManager: LocationManager,
        provider: String,
    ): Location? =
        runCatching { locationManager.getLastKnownLocation(provider) }
            .getOrElse { error ->
                AcceptLog.warn(error, LastKnownLocationFailedLog(provider), 0)
                null
            }

    /**
     * A fix without an elapsed-realtime stamp cannot be aged, so it is dropped.
     */
    private fun hasValidTimestamp(location: Location): Boolean =
        (location.elapsedRealtimeNanos > 0L).also { valid ->
            if (!valid) {
                AcceptLog.warn(null, InvalidLastKnownLocationLog(), 0)
            }
        }

    @SuppressLint("MissingPermission")
    private suspend fun requestLocationUpdates(
        locationManager: LocationManager,
        providers: List<String>,
    ): Location = suspendCancellableCoroutine { continuation ->
        val registeredListeners = ConcurrentHashMap<String, ProviderLocationListener>()
        // The cleanup lambda removes every recorded listener once the callback settles.
        val callback = OnceLocationCallback(this, continuation, "API 30") {
            cleanupListeners(locationManager, registeredListeners)
        }

        continuation.invokeOnCancellation {
            callback.canSucceed()
        }

        if (providers.isEmpty()) {
            AcceptLog.warn(null, Api30NoProvidersMessage(), 0)
            callback.onUnavailable(LocationUnavailable)
            return@suspendCancellableCoroutine
        }

        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, OneShotRegistrationLog(ArrayList(providers)))

        providers.forEach { provider ->
            if (callback.half.get()) return@forEach

            val listener = ProviderLocationListener(callback, provider)
            // A failed registration is only logged; the provider simply drops out of the race.
            runCatching {
                locationManager.requestLocationUpdates(
                    provider,
                    0L,
                    0f,
                    context.mainExecutor,
                    listener,
                )
                registeredListeners[provider] = listener
                // A fix claimed before this listener was recorded means cleanup may have missed it.
                if (callback.half.get()) {
                    locationManager.removeUpdates(listener)
                }
                AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, Api30ProviderRegisteredLog(provider))
            }.onFailure { throwable ->
                AcceptLog.warn(throwable, Api30RequestUpdatesFailedLog(provider), 0)
            }
        }

        // If no listener was registered and no fix has been claimed yet, fail now rather than wait
        // for the timeout.
        if (!callback.half.get()) {
            if (registeredListeners.isEmpty()) {
                AcceptLog.warn(null, LocationProviderFailureMessage(), 0)
                callback.onUnavailable(LocationUnavailable)
            } else {
                AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, Api30WaitingMessage())
            }
        }
    }

    /**
     * Forwards every update to the shared callback; enabling or disabling a provider is only
     * logged, so a disabled provider leaves the request to the timeout.
     */
    private class ProviderLocationListener(
        private val callback: OnceLocationCallback,
        private val provider: String,
    ) : LocationListener {
        override fun onLocationChanged(location: Location) {
            callback.onLocation(location)
        }

        override fun onProviderDisabled(provider: String) {
            AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, Api30ProviderDisabledLog(provider))
        }

        override fun onProviderEnabled(provider: String) {
            AcceptLog.log(AcceptLogLevel.INFO, LogCategory.INTERNAL, null, Api30ProviderEnabledLog(provider))
        }
    }

    @SuppressLint("MissingPermission")
    private fun cleanupListeners(
        locationManager: LocationManager,
        registeredListeners: Map<String, ProviderLocationListener>,
    ) {
        // Known removal errors are logged per listener so one failure does not stop the rest; any
        // other throwable is rethrown and ends the loop.
        registeredListeners.forEach { (provider, listener) ->
            runCatching { locationManager.removeUpdates(listener) }
                .onFailure { throwable ->
                    if (
                        throwable is IllegalArgumentException ||
                        throwable is IllegalStateException ||
                        throwable is SecurityException
                    ) {
                        AcceptLog.warn(throwable, ListenerCleanupFailedLog(provider), 0)
                    } else {
                        throw throwable
                    }
                }
        }
    }

    private companion object {
        /**
         * Live-request order: fused only on API 31+, then network, then GPS.
         */
        val SUPPORTED_PROVIDERS = buildList {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                add(LocationManager.FUSED_PROVIDER)
            }
            add(LocationManager.NETWORK_PROVIDER)
            add(LocationManager.GPS_PROVIDER)
        }
        /**
         * Passive is used only for last-known lookups, never for live requests.
         */
        val ALL_PROVIDERS = SUPPORTED_PROVIDERS + LocationManager.PASSIVE_PROVIDER
    }
}
