/*
 * Exposes SDK-wide facts to host apps: a fixed version string, plus the device id and minimum
 * amounts fetched through injected use cases, and whether the current environment is production.
 * The suspend calls log the call, log any failure and unwrap the use case's Result. isProduction
 * instead checks the SDK state synchronously and skips the call entry.
 */
package com.brirovio.accept

import com.brirovio.accept.domain.data.MinimumAmount
import com.brirovio.accept.internal.AcceptLog
import com.brirovio.accept.internal.DeviceIdProvider
import com.brirovio.accept.internal.LogCategory
import com.brirovio.accept.internal.PluginHolder
import com.brirovio.accept.internal.SdkConfigRepository
import com.brirovio.accept.internal.SdkEnvironment
import com.brirovio.accept.internal.unwrap

/**
 * Represents the SDK.
 */
public class AcceptSdk internal constructor(
    private val getSdkConfigUseCase: SdkConfigRepository,
    private val getDeviceIdUseCase: DeviceIdProvider,
    private val isProductionUseCase: PluginHolder,
) {

    /**
     * SDK version (semantic versioning).
     */
    public val version: String
        get() = "1.20.0"

    /**
     * The unique device identifier.
     *
     * @return The unique device identifier.
     */
    public suspend fun deviceId(): String? {
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { deviceIdCalledMessage() }
        // The return type is a nullable String, so a successful Result may still carry null; only
        // a failure is logged.
        return getDeviceIdUseCase.fetchDeviceId()
            .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { deviceIdFailedMessage() } }
            .unwrap()
    }

    public fun isProduction(): Boolean {
        val useCase = isProductionUseCase
        // Fails with NotInitialized while the SDK is still idle.
        val result: Result<Boolean> = if (useCase.plugin.state.value is SdkState.Idle) {
            Result.failure(NotInitialized)
        } else {
            // runCatching wraps reading the environment, so an exception there becomes a failed
            // Result logged as an isProduction failure. Any environment other than PRODUCTION
            // gives false.
            runCatching { useCase.plugin.currentEnvironment == SdkEnvironment.PRODUCTION }
        }
        return result
            .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { isProductionFailedMessage() } }
            .unwrap()
    }

    public suspend fun minimumAmounts(): List<MinimumAmount> {
        AcceptLog.log(AcceptLogLevel.INFO, LogCategory.PUBLIC, null) { minimumAmountsCalledMessage() }
        // The config is loaded on each call, and only its minimumAmounts list is returned.
        val config = getSdkConfigUseCase.loadConfig()
            .onFailure { AcceptLog.log(AcceptLogLevel.ERROR, LogCategory.PUBLIC, it) { minimumAmountsFailedMessage() } }
            .unwrap()
        return config.minimumAmounts
    }

    private fun isProductionFailedMessage(): String = "sdk.isProduction failed"

    private fun deviceIdCalledMessage(): String = "sdk.deviceId() called"

    private fun deviceIdFailedMessage(): String = "sdk.deviceId() failed"

    private fun minimumAmountsCalledMessage(): String = "sdk.minimumAmounts() called"

    private fun minimumAmountsFailedMessage(): String = "sdk.minimumAmounts() failed"
}
