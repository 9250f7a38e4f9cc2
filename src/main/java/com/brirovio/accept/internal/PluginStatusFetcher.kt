/*
 * Gathers the inputs for a plugin status request and runs it for the current environment's plugin
 * package.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.NotInitialized
import com.brirovio.accept.SdkState
import com.brirovio.accept.domain.data.PluginStatus

/** Fetches the plugin status for the active environment, the stored token's merchant and the current device. */
internal class PluginStatusFetcher(
    private val api: PluginChecker,
    private val stateStore: SessionStore,
    private val settings: StringHolder,
    private val identityProvider: TerminalIdRepository,
) {
    suspend fun fetchPluginStatus(): Result<PluginStatus> {
        // Only the Idle state is rejected; every other state proceeds.
        if (stateStore.mutableState.value is SdkState.Idle) return Result.failure(NotInitialized)
        // The expected merchant id is null when no token is stored or the token does not parse;
        // that null is passed on rather than causing a failure.
        val merchantId = settings.value?.let { TokenParser.parseToken(it)?.merchantId }
        // A device identity that is not a PluginId gives a null expected device id.
        val deviceId = (identityProvider.currentDeviceIdentity() as? PluginId)?.value
        // Only exceptions thrown by getPluginStatus become Result.failure; errors from token
        // parsing or the identity lookup above are not wrapped and propagate.
        return runCatching {
            api.getPluginStatus(
                pluginPackage = stateStore.currentEnvironment.pluginPackage,
                expectedMerchantId = merchantId,
                expectedDeviceId = deviceId,
            )
        }
    }
}
