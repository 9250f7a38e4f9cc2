/*
 * Describes where the NFC tap point is: above an external unit, on an external reader, at a
 * fractional spot on a device surface, or unspecified.
 */
package com.brirovio.accept.domain.data

sealed interface NfcPositionConfig {
    data object ExternalAbove : NfcPositionConfig

    data class ExternalReader(
        val message: String? = null,
        val indicator: ReaderIndicator? = null,
    ) : NfcPositionConfig

    data class OnDevice(
        val surface: OnDeviceSurface,
        val xFraction: Float,
        val yFraction: Float,
    ) : NfcPositionConfig {
        /**
         * Construction throws IllegalArgumentException unless both fractions lie within 0 to 1
         * inclusive.
         */
        init {
            require(xFraction in 0f..1f) { "xFraction must be in 0f..1f, was $xFraction" }
            require(yFraction in 0f..1f) { "yFraction must be in 0f..1f, was $yFraction" }
        }
    }

    data object Unspecified : NfcPositionConfig
}
