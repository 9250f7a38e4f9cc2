package com.brirovio.accept.internal

import androidx.datastore.preferences.core.edit

internal class SessionClearer(
    private val repo: TerminalIdRepository,
    private val tokenHolder: HeaderProviderHolder,
    private val dataStore: PreferencesStoreContract,
    private val sessionStore: SessionStore,
) {
    suspend fun clearSession(): Result<Unit> {
        // Local state is cleared before the store reset; any failure here, including a failed
        // cast, skips the reset.
        runCatching {
            repo.cache.value = null
            tokenHolder.config = null
            (dataStore as DataStorePreferencesStore).dataStore.edit { it.clear() }
        }.onFailure { return Result.failure(it) }
        return runCatching { sessionStore.reset() }
    }
}
