/*
 * Removes the SDK configuration entry from a preferences edit, leaving other keys untouched.
 */
package com.brirovio.accept.internal

import androidx.datastore.preferences.core.MutablePreferences

/** Internal `MutablePreferences` edit extension. */
internal suspend fun MutablePreferences.removePreferenceEdit() {
    remove(PreferencesStore.sdkConfigKey)
}
