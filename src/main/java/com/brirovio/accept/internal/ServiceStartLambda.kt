/*
 * Two-argument suspend lambda that runs BetterStackLogger.drainRecords for one logger and then
 * completes with Unit. invoke builds a fresh copy through create and starts it. At label 0 it
 * calls drainRecords, and if that call suspends, the resumed call arrives at label 1, where it
 * only rethrows any failure.
 */
package com.brirovio.accept.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

@SuppressWarnings("unchecked")
class ServiceStartLambda(private val service: BetterStackLogger, completion: Continuation<Any?>?) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    private var label = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutineSuspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                result.getOrThrow()
                label = 1
                if (BetterStackLogger.drainRecords(service, this) === coroutineSuspended) {
                    return coroutineSuspended
                }
            }

            1 -> {
                result.getOrThrow()
            }

            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
        return Unit
    }

    override fun create(obj: Any?, continuation: Continuation<*>): Continuation<Unit> {
        return ServiceStartLambda(service, continuation as Continuation<Any?>)
    }

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // create does not use the first argument, and the second must be the caller's
        // continuation.
        return (create(obj, obj2 as Continuation<Any?>) as ServiceStartLambda).invokeSuspend(Result.success(Unit))
    }
}
