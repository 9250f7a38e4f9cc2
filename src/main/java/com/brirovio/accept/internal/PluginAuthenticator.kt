/*
 * Builds the Intent that activates the payment plugin, but only after a fixed chain of checks
 * passes: SDK session authenticated, device id obtained, plugin status acceptable, merchant
 * onboarding complete, and both tids fetched. Each step that fails returns its error as
 * Result.failure at once, so later steps never run. The session store supplies both the auth state
 * and the environment's plugin package, and the held token supplies the merchant id.
 */
package com.brirovio.accept.internal

import android.content.Intent
import com.brirovio.accept.MerchantOnboardingIncomplete
import com.brirovio.accept.NoTidsAvailableForMerchant
import com.brirovio.accept.NotAuthenticated
import com.brirovio.accept.PluginAlreadyAuthenticated
import com.brirovio.accept.PluginMerchantMismatch
import com.brirovio.accept.PluginUnavailable
import com.brirovio.accept.SdkState
import com.brirovio.accept.domain.data.OnboardingStatus
import com.brirovio.accept.domain.data.PluginStatus
import java.util.UUID

internal class PluginAuthenticator(
    private val api: TerminalIdRepository,
    private val gateway: ExternalIntentLauncher,
    private val sessionState: SessionStore,
    private val authSession: StringHolder,
    private val pluginStatusSource: PluginStatusFetcher,
    private val onboardingSource: AuthenticatedMerchantGate,
    private val tokenSource: DeviceMigrator,
) {
    @Throws(NoTidsAvailableForMerchant::class)
    suspend fun authenticatePlugin(): Result<Intent> {
        // Checked first so that no migration, status or tid request is made for an unauthenticated
        // SDK.
        if (sessionState.state.value !is SdkState.Authenticated) {
            return Result.failure(NotAuthenticated)
        }

        // Migration must succeed; its id is sent to the plugin as a string.
        val deviceId: UUID = tokenSource.migrate().getOrElse { return Result.failure(it) }.id
        val status = pluginStatusSource.fetchPluginStatus().getOrElse { return Result.failure(it) }
        // Only NotAuthenticated and Authenticated continue; the other three statuses each map to
        // their own failure.
        when (status) {
            PluginStatus.ReadyForPayments -> return Result.failure(PluginAlreadyAuthenticated)
            PluginStatus.MerchantMismatch -> return Result.failure(PluginMerchantMismatch)
            PluginStatus.NotInstalled -> return Result.failure(PluginUnavailable)
            PluginStatus.NotAuthenticated, PluginStatus.Authenticated -> Unit
        }

        val onboarding = onboardingSource.getOnboardingStatusIfAuthenticated().getOrElse { return Result.failure(it) }
        // Only RequiresAction stops the flow, and its state travels in the error.
        if (onboarding is OnboardingStatus.RequiresAction) {
            return Result.failure(MerchantOnboardingIncomplete(onboarding.state))
        }

        // acceptTid becomes pairingCode and merchantTid becomes merchantSlug in the intent.
        val acceptTid: String = api.requestTid().getOrElse { return Result.failure(it) }
        val merchantTid: String = api.fetchTidForMerchant().getOrElse { return Result.failure(it) }

        // Null when no token is held; it is passed on as null.
        val merchantId = authSession.value?.let(TokenParser::parseToken)?.merchantId

        // An exception from building the intent becomes a failed Result instead of propagating.
        return runCatching {
            gateway.buildActivateTerminalIntent(
                packageId = sessionState.currentEnvironment.pluginPackage,
                deviceId = deviceId.toString(),
                model = DeviceInfo.deviceModel,
                brand = DeviceInfo.deviceBrand,
                pairingCode = acceptTid,
                merchantSlug = merchantTid,
                merchantId = merchantId,
            )
        }
    }
}
