package com.brirovio.accept.internal

/**
 * Requests the organization config from the settings store's config repository.
 */
internal class SdkInitAction(private val coordinator: SettingsReadCoordinator) {
    /**
     * Resolves the config repository on every call, then requests the organization config.
     */
    suspend operator fun invoke() = coordinator.settingsStore.configRepository().requestOrganizationConfig()
}
