/*
 * Wraps another Flow so that collecting it collects the upstream through a PreferenceFlowCollector
 * placed around the caller's collector.
 */
package com.brirovio.accept.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class WrappedFlow2 implements Flow {
    public final Flow upstream;

    public WrappedFlow2(Flow upstream) {
        this.upstream = upstream;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        Object result = upstream.collect(new PreferenceFlowCollector(collector), continuation);
        // COROUTINE_SUSPENDED is passed back unchanged so the caller suspends too. Any other
        // completion of the upstream collect is reported as Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
