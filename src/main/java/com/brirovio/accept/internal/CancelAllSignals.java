/*
 * When invoked, cancels every CancellationSignal in a shared copy-on-write list and returns Unit.
 * The iteration works on a snapshot, so signals added during the call wait for a later invoke.
 */
package com.brirovio.accept.internal;

import android.os.CancellationSignal;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CancelAllSignals implements Function0 {
    public final CopyOnWriteArrayList signals;

    public CancelAllSignals(CopyOnWriteArrayList signals) { this.signals = signals; }

    @Override
    public final Object invoke() { Iterator iterator = this.signals.iterator(); while (iterator.hasNext()) ((CancellationSignal) iterator.next()).cancel(); return Unit.INSTANCE; }
}
