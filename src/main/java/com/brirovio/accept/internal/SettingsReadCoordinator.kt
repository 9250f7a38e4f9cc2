/*
 * Fetches the organization config through the SDK service API, and BackendCaller.executeCall
 * produces the Result.
 */
package com.brirovio.accept.internal

internal class SettingsReadCoordinator(private val settingsStore: HttpServiceHolder) {
    suspend fun runSettingsRead(): Result<SdkOrganizationConfigGetResponse> {
        return BackendCaller.executeCall { settingsStore.sdkServiceApi().requestOrganizationConfig() }
    }
}
