package com.brirovio.accept.internal

/**
 * Suspend block that returns the result of [AcceptServiceProxy.fetchBundle1] for the given binder.
 */
internal class FetchLambda2 : suspend (ServiceBinderInterface) -> Any? {
    /**
     * Any binder that is not an AcceptServiceProxy throws ClassCastException here.
     */
    override suspend fun invoke(binder: ServiceBinderInterface): Any? = (binder as AcceptServiceProxy).fetchBundle1()
}
