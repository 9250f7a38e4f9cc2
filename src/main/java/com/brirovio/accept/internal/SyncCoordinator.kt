/*
 * Triggers the plugin service for the current environment's plugin package, running the call on
 * the IO dispatcher. It returns NotInitialized as a failure while the SDK state is Idle. Otherwise
 * any exception from the presence check or the call is captured in the returned Result.
 */
package com.brirovio.accept.internal

import com.brirovio.accept.NotInitialized
import com.brirovio.accept.SdkState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SyncCoordinator(private val store: PluginChecker, private val stateFlow: SdkStateHolder) {

    suspend fun syncPending(): Result<Unit> {
        if (stateFlow.state.value is SdkState.Idle) return Result.failure(NotInitialized)
        return runCatching {
            val packageName = stateFlow.currentEnvironment.pluginPackage
            // Only reaches out to the plugin when its package is present.
            if (store.installChecker.isPresent(packageName)) {
                with(store.pluginService) {
                    withContext(Dispatchers.IO) { invoke(packageName) }
                }
            }
        }
    }
}
