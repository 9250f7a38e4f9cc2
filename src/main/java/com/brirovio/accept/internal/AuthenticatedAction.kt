package com.brirovio.accept.internal

import com.brirovio.accept.NotAuthenticated
import com.brirovio.accept.SdkState

internal class AuthenticatedAction(
    private val action: OrganizationConfigMapper,
    private val state: AuthStateHolder,
) {
    suspend fun runIfAuthenticated(): Result<OrganizationConfig> {
        // Any state other than Authenticated fails with NotAuthenticated, and mapConfig is
        // never called.
        if (state.mutableState.value !is SdkState.Authenticated) {
            return Result.failure(NotAuthenticated)
        }
        return action.mapConfig()
    }
}
