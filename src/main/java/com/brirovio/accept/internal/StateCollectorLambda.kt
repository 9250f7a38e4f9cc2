/*
 * Suspend function value that prewarms the receiver's report flusher and ignores the scope it is
 * given.
 */
package com.brirovio.accept.internal

import kotlinx.coroutines.CoroutineScope

internal class StateCollectorLambda(val receiver: AppContainer) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        receiver.reportFlusher.value.prewarm()
    }
}
