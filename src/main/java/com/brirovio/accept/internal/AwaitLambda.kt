/*
 * Suspends inside a coroutine scope until the connection's deferred service is ready, then returns
 * it.
 */
package com.brirovio.accept.internal

import kotlinx.coroutines.CoroutineScope

internal class AwaitLambda(
    val `this$0`: PluginServiceConnection,
) : suspend CoroutineScope.() -> BrirovioService {
    override suspend fun invoke(scope: CoroutineScope): BrirovioService = `this$0`.serviceDeferred.await()
}
