/*
 * Forwards, for each Preferences snapshot, the value under PreferencesStore.deviceIdKey
 * downstream, or null when that key is unset.
 */
package com.brirovio.accept.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PreferenceValueCollector(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferencesStore.deviceIdKey])
    }
}
