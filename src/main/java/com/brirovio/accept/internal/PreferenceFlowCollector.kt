/*
 * Adapts a Preferences flow by passing only the SDK config entry of each snapshot downstream.
 */
package com.brirovio.accept.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PreferenceFlowCollector(
    private val downstream: FlowCollector<Any?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // If a snapshot has no value under the key, the lookup yields null and null is emitted,
        // not an error.
        downstream.emit(value[PreferencesStore.sdkConfigKey])
    }
}
