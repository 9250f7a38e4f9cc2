package com.brirovio.accept.internal

internal class SettingsReadCoordinator(private val settingsStore: HttpServiceHolder) {
    /**
     * The settings come back untyped as Any?, so callers must cast them.
     */
    suspend fun runSettingsRead(): Result<Any?> {
        return BackendCaller.executeCall { settingsStore.http.getFlatSettings() }
    }
}
