/*
 * Each invocation reloads configuration through the container's sync service.
 */
package com.brirovio.accept.internal

import kotlinx.coroutines.CoroutineScope

internal class ReconnectJob(private val container: AppContainer) {
    suspend operator fun invoke(scope: CoroutineScope) {
        container.syncService.loadConfig()
    }

}
