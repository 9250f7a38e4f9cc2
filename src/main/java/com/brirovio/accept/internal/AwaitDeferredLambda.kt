/*
 * Suspend callable over a scope that ignores the scope and awaits the held Deferred.
 */
package com.brirovio.accept.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

private class AwaitDeferredLambda(private val deferred: Deferred<Any?>) {
    suspend operator fun invoke(scope: CoroutineScope): Any? = deferred.await()
}
