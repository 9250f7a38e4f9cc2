/*
 * Returns the SDK config, and fails with NotInitialized while the session state is Idle. A config
 * already held in configHolder is returned without loading. Otherwise the remote loader is called,
 * and a successful result is cached in configHolder and stored as JSON in the preferences store. A
 * failed load is returned unchanged and nothing is cached.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.NotInitialized
import com.brirovio.accept.SdkState
import com.brirovio.accept.domain.data.SdkConfig
import androidx.datastore.preferences.core.edit
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

internal class SdkConfigRepository(
    private val remoteSource: SdkConfigLoader2,
    private val configHolder: ConfigHolder,
    private val dataStore: PreferencesStore,
    private val stateHolder: SessionStore
) {

    /**
     * Configured to ignore unknown keys.
     */
    private val json = Json {
        configureJson(this)
    }

    suspend fun loadConfig(): Result<SdkConfig> {
        val currentState = stateHolder.mutableState.value

        if (currentState is SdkState.Idle) {
            return Result.failure(NotInitialized)
        }

        configHolder.config?.let {
            return Result.success(it)
        }

        val result = remoteSource.loadConfig()
        result
            .takeIf { it.isSuccess }
            ?.getOrThrow()
            ?.let {
                // The in-memory cache is set before the persistent write. If the edit throws, the
                // config stays cached and the exception propagates to the caller.
                configHolder.config = it
                dataStore.dataStore.edit(SetSdkConfigLambda(json.encodeToString(it)))
            }

        return result
    }

    companion object {
        private fun configureJson(builder: JsonBuilder) {
            builder.ignoreUnknownKeys = true
        }
    }

}
