package com.brirovio.accept.internal

/**
 * Location snapshot: latitude / longitude, accuracy in metres, provider name
 * and capture time in milliseconds.
 */
data class StoredLocation(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Float,
    val provider: String,
    val timeMs: Long,
)
