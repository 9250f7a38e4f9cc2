/*
 * Models dismissal as either manual or automatic after a delay.
 */
package com.brirovio.accept.domain.data

import kotlin.time.Duration

sealed interface DismissBehavior {
    data object Manual : DismissBehavior
    data class Delayed(val delay: Duration) : DismissBehavior {
        init {
            // Zero or negative delays throw IllegalArgumentException on construction.
            require(delay > Duration.ZERO) { "delay must be positive" }
        }
    }
}
