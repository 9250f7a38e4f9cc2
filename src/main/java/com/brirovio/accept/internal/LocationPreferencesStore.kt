package com.brirovio.accept.internal

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys
import kotlinx.coroutines.flow.first

internal class LocationPreferencesStore(
    private val dataStore: DataStore<Preferences>,
) : LastLocationReader {
    override suspend fun readLastLocation(): StoredLocation? {
        // Reads a single snapshot, so all fields come from the same stored state.
        val prefs = dataStore.data.first()
        // Latitude, longitude and time are required; if any is missing the result is null.
        val latitude = prefs[latitudeKey] ?: return null
        val longitude = prefs[longitudeKey] ?: return null
        val timestamp = prefs[timeKey] ?: return null
        // Missing accuracy becomes 0f and missing provider becomes "unknown".
        return StoredLocation(
            latitude = latitude,
            longitude = longitude,
            accuracy = prefs[accuracyKey] ?: 0f,
            provider = prefs[providerKey] ?: "unknown",
            capturedAtEpochMs = timestamp,
        )
    }

    private companion object {
        /**
         * These key names are the stored format; renaming them orphans saved locations.
         */
        val latitudeKey = PreferencesKeys.doubleKey("last_location_latitude")
        val longitudeKey = PreferencesKeys.doubleKey("last_location_longitude")
        val accuracyKey = PreferencesKeys.floatKey("last_location_accuracy")
        val providerKey = PreferencesKeys.stringKey("last_location_provider")
        val timeKey = PreferencesKeys.longKey("last_location_time_ms")
    }
}
