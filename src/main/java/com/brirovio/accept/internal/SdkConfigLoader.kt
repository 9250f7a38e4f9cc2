package com.brirovio.accept.internal

import androidx.datastore.preferences.core.edit
import com.brirovio.accept.domain.data.SdkConfig
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

/**
 * Loads the SDK config:
 * 1. Seed [configHolder] with the persisted copy, if one can be decoded.
 * 2. Fetch a fresh config from [remoteSource]. On success, update [configHolder] and
 *    rewrite the persisted copy.
 *
 * The config already in [configHolder] is kept if the fetch fails.
 */
internal class SdkConfigLoader(
    private val remoteSource: SdkConfigLoader2,
    private val configHolder: ConfigHolder,
    private val dataStore: PreferencesStore,
) {
    /**
     * Unknown fields in the persisted or fetched JSON are ignored, so extra keys do not fail
     * decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun loadConfig() {
        val persistedJson = dataStore.sdkConfigs.first()
        if (persistedJson != null) {
            // A persisted copy that fails to decode is skipped; the fetch below still runs.
            runCatching {
                json.decodeFromString<SdkConfig>(persistedJson)
            }.getOrNull()?.let { cached ->
                configHolder.config = cached
            }
        }

        // Runs after seeding, so a successful fetch replaces the cached config.
        remoteSource.loadConfig().onSuccess { freshConfig ->
            configHolder.config = freshConfig
            val encoded = json.encodeToString(freshConfig)
            dataStore.dataStore.edit { prefs ->
                prefs[PreferencesStore.sdkConfigKey] = encoded
            }
        }
    }
}
