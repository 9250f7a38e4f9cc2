/*
 * Wraps a flow so that each collection passes its values through a PreferenceValueCollector placed
 * around the caller's collector.
 */
package com.brirovio.accept.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class WrappedFlow implements Flow {
    public final Flow flow;

    public WrappedFlow(Flow flow) { this.flow = flow; }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object object = this.flow.collect(new PreferenceValueCollector(flowCollector), continuation);
        // A suspended collect must hand back the COROUTINE_SUSPENDED marker untouched; any other
        // result means collection finished, so Unit is returned.
        if (object == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return object;
        }
        return Unit.INSTANCE;
    }
}
