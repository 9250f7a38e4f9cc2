package com.brirovio.accept.internal

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Preferences update block that stores [value] under [deviceIdKey].
 */
internal class SetDeviceIdLambda(private val value: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Assignment replaces any device id already stored under this key.
        preferences[deviceIdKey] = value
    }
}
