package com.brirovio.accept.internal

import com.brirovio.accept.NotAuthenticated
import com.brirovio.accept.SdkState
import com.brirovio.accept.domain.data.OnboardingStatus

/**
 * Guards methods that need a live session. Only `Authenticated` counts; any
 * other state fails with [NotAuthenticated].
 */
internal class AuthenticatedMerchantGate(
    private val merchants: MerchantRepository,
    private val sdkState: SessionStore,
) {
    suspend fun getOnboardingStatusIfAuthenticated(): Result<OnboardingStatus> {
        // The state is checked once, before the fetch. A change of state while the fetch runs does
        // not stop it.
        if (sdkState.state.value !is SdkState.Authenticated) {
            return Result.failure(NotAuthenticated)
        }
        return merchants.fetchOnboardingStatus()
    }
}
