package com.brirovio.accept.internal

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Preferences update block that stores [value] under [PreferencesStore.sdkConfigKey].
 */
internal class SetSdkConfigLambda(private val value: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Assignment replaces any config string already stored under this key.
        preferences[PreferencesStore.sdkConfigKey] = value
    }
}
