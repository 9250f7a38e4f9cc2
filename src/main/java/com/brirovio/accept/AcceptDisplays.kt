package com.brirovio.accept

import com.brirovio.accept.domain.data.AcceptDisplay
import com.brirovio.accept.internal.DisplayProvider

public class AcceptDisplays internal constructor(
    private val displayProvider: DisplayProvider,
) {

    /**
     * Returns all connected displays.
     */
    public fun all(): List<AcceptDisplay> = displayProvider.all()

    /** The customer-facing display, or null on a single-screen setup. */
    public fun customerFacing(): AcceptDisplay? = displayProvider.customerFacing()

    /**
     * Recomputed on every read from the provider, so it follows display changes instead of caching
     * a value.
     */
    public val isDualScreen: Boolean get() = customerFacing() != null
}
