/*
 * Chooses from the current SDK state whether to load the stored UUID or fail with NotInitialized,
 * and returns the result as an optional string.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.NotInitialized
import com.brirovio.accept.SdkState
import java.util.UUID

internal class DeviceIdProvider(
    private val idGenerator: TerminalIdRepository,
    private val stateFlow: SdkStateHolder
) {

    suspend fun fetchDeviceId(): Result<String?> {
        val it = stateFlow.mutableState.value as? SdkState.Idle
        val result: Result<UUID?> = when {
            it == null -> {
                // Any exception thrown while loading becomes a failed Result rather than
                // propagating.
                runCatching {
                    idGenerator.loadStoredUuid()
                }
            }
            else -> Result.failure(NotInitialized)
        }
        // A null UUID stays a successful null, and an earlier failure passes through unchanged.
        return result.mapCatching { uuid -> uuid?.toString() }
    }
}
