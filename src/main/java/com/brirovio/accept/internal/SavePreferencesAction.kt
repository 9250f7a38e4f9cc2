/*
 * Copies a stored location's latitude, longitude, accuracy, provider and timestamp into the given
 * mutable preferences under the LocationPreferencesStore keys. It only mutates the object it
 * receives and does no persistence itself.
 */
package com.brirovio.accept.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class SavePreferencesAction(private val settings: StoredLocation) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[LocationPreferencesStore.latitudeKey] = settings.latitude
        preferences[LocationPreferencesStore.longitudeKey] = settings.longitude
        preferences[LocationPreferencesStore.accuracyKey] = settings.accuracyMeters
        preferences[LocationPreferencesStore.providerKey] = settings.provider
        preferences[LocationPreferencesStore.timeKey] = settings.timeMs
    }
}
