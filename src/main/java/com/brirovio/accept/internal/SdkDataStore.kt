package com.brirovio.accept.internal

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The SDK's one preferences DataStore per process (device id, SDK config, last location). */
internal val Context.sdkDataStore: DataStore<Preferences> by preferencesDataStore(name = "accept_sdk")
