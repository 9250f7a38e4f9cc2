/*
 * Sorting helper for lists of AcceptDisplay, based only on each display's isPrimary flag.
 */
package com.brirovio.accept.internal;

import com.brirovio.accept.domain.data.AcceptDisplay;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/** Orders primary displays before the others. */
public final class PrimaryFirstComparator implements Comparator {

    public PrimaryFirstComparator() {
        super();
    }

    @Override
    public final int compare(Object first, Object second) {
        // Negating isPrimary makes a primary display compare as false, which sorts before true.
        // Two primaries, or two non-primaries, compare equal and return 0.
        return ComparisonsKt.compareValues(!((AcceptDisplay) first).isPrimary(), !((AcceptDisplay) second).isPrimary());
    }
}
