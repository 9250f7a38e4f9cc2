/*
 * Pairs an Android Location with an elapsed-realtime timestamp in milliseconds.
 */
package com.brirovio.accept.internal

import android.location.Location

internal data class CachedLocation(val location: Location, val elapsedRealtimeMs: Long)
