package co.velrario.pos.realtime

import kotlin.random.Random

/**
 * The socket's reconnect delay. Drops and rejections each keep their own streak,
 * each with its own capped exponential schedule — 30s for a drop, 300s for a
 * rejection — with ±20% jitter.
 */
class ReconnectBackoff(private val random: Random = Random.Default) {
    private var drops = 0
    private var rejections = 0

    fun reset() {
        drops = 0
        rejections = 0
    }

    /** The delay before the next attempt, grown by whichever streak just died. */
    fun next(rejected: Boolean): Long {
        val base =
            if (rejected) {
                scaled(REJECTED_MIN_MS, rejections++, REJECTED_MAX_MS)
            } else {
                scaled(DROP_MIN_MS, drops++, DROP_MAX_MS)
            }
        // The jitter scales the base by 0.8 to 1.2, so 30_000 ms lands between 24_000 and 36_000
        // ms.
        return (base * (0.8 + random.nextDouble() * 0.4)).toLong()
    }

    /**
     * The shift is capped at 16 so it cannot overflow; e.g. a third drop gives 1_000 shl 2 = 4_000
     * ms.
     */
    private fun scaled(
        start: Long,
        steps: Int,
        max: Long,
    ): Long = minOf(max, start shl minOf(steps, 16))

    private companion object {
        const val DROP_MIN_MS = 1_000L
        const val DROP_MAX_MS = 30_000L

        /** A rejection starts where a drop tops out. */
        const val REJECTED_MIN_MS = 30_000L
        const val REJECTED_MAX_MS = 300_000L
    }
}
