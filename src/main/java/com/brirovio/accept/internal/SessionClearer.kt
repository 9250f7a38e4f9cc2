package com.brirovio.accept.internal

import androidx.datastore.preferences.core.edit

internal class SessionClearer(
    private val repo: TerminalIdRepository,
    private val tokenHolder: ConfigHolder,
    private val dataStore: PreferencesStore,
    private val sessionStore: SessionStore,
) {
    suspend fun clearSession(): Result<Unit> {
        // Local state is cleared before the store reset; any failure here skips the reset.
        runCatching {
            repo.cache.value = null
            tokenHolder.config = null
            dataStore.dataStore.edit { it.clear() }
        }.onFailure { return Result.failure(it) }
        return runCatching { sessionStore.reset() }
    }
}
