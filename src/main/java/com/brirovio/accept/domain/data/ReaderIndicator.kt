package com.brirovio.accept.domain.data

/**
 * Reader indicator placement.
 *
 * @property edge The screen edge of the reader
 * @property offsetFraction Position along the edge, as a fraction in
 *   0f..1f. Defaults to centered (0.5f).
 */
public data class ReaderIndicator(
    val edge: ReaderEdge,
    val offsetFraction: Float = 0.5f,
) {
    /**
     * Throws IllegalArgumentException outside 0f..1f, NaN included; the endpoints 0f and 1f are
     * accepted.
     */
    init {
        require(offsetFraction in 0f..1f) {
            "offsetFraction must be in 0f..1f, was $offsetFraction"
        }
    }
}
