/*
 * Persists a single last known location in a Preferences DataStore under five fixed keys. Reads
 * take one snapshot of the stored data, and writes go through an edit transaction.
 */
package com.brirovio.accept.internal

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

internal class LocationPreferencesStore(
    private val dataStore: DataStore<Preferences>,
) {
    /**
     * Returns null unless latitude, longitude and time are all stored. A missing accuracy reads as
     * 0f and a missing provider as "unknown", so a record with only coordinates and time still
     * loads.
     */
    suspend fun readLastLocation(): StoredLocation? {
        val prefs = dataStore.data.first()
        val latitude = prefs[latitudeKey] ?: return null
        val longitude = prefs[longitudeKey] ?: return null
        val timestamp = prefs[timeKey] ?: return null
        return StoredLocation(
            latitude = latitude,
            longitude = longitude,
            accuracyMeters = prefs[accuracyKey] ?: 0f,
            provider = prefs[providerKey] ?: "unknown",
            timeMs = timestamp,
        )
    }

    /** Saves [location] as the last known one, replacing all five fields. */
    suspend fun saveLastLocation(location: StoredLocation) {
        // The action runs on the mutable preferences inside edit, so all of its writes are
        // committed together.
        dataStore.edit { SavePreferencesAction(location)(it) }
    }

    /**
     * These key names identify the stored values, so renaming any of them leaves earlier saved
     * data unread.
     */
    companion object {
        val latitudeKey = doublePreferencesKey("last_location_latitude")
        val longitudeKey = doublePreferencesKey("last_location_longitude")
        val accuracyKey = floatPreferencesKey("last_location_accuracy")
        val providerKey = stringPreferencesKey("last_location_provider")
        val timeKey = longPreferencesKey("last_location_time_ms")
    }
}
