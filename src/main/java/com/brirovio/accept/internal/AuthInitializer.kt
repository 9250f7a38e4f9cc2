package com.brirovio.accept.internal

import com.brirovio.accept.NotInitialized
import com.brirovio.accept.SdkState
import java.util.UUID

/**
 * Authorizes the SDK with an app token:
 *   1. fails with [NotInitialized] while the session is still `Idle`;
 *   2. picks the device uuid: the one from [deviceIdSource], else the stored one,
 *      else a random one;
 *   3. registers it through `auth/init` and returns a failure as is;
 *   4. logs a mismatch when the answered device differs from the supplied one;
 *   5. saves the returned identity and updates the [sessionStore].
 */
internal class AuthInitializer(
    private val authService: TerminalIdRepository,
    private val sessionStore: SessionStore,
    private val deviceIdSource: suspend () -> UUID?,
) {
    suspend fun authorize(appToken: String): Result<Unit> {
        if (sessionStore.state.value is SdkState.Idle) return Result.failure(NotInitialized)

        // Read once. The same value drives both the uuid choice and the mismatch check.
        val chosenId = deviceIdSource()

        val deviceUuid = chosenId ?: authService.loadStoredUuid() ?: UUID.randomUUID()
        val identity = authService.register(appToken, deviceUuid)
            .getOrElse { return Result.failure(it) }

        // Only checked for a uuid supplied by the source. A stored or random uuid is never
        // compared, and a mismatch is only logged.
        if (chosenId != null && identity.deviceId != chosenId) {
            AcceptLog.error(DeviceIdMismatchException(chosenId, identity.deviceId), {
                "auth/init answered device ${identity.deviceId} for plugin-owned device $chosenId"
            }, 0)
        }

        // Saved before the store is authenticated. A failed register returns earlier and leaves
        // both unchanged.
        authService.saveIdentity(identity)
        sessionStore.authenticate()
        return Result.success(Unit)
    }
}
