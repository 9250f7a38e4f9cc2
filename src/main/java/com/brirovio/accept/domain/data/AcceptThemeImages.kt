/*
 * Serializable set of four optional image strings for a theme, each null when not supplied.
 */
package com.brirovio.accept.domain.data

import kotlinx.serialization.Serializable

@Serializable
data class AcceptThemeImages(
    val logoText: String? = null,
    val logoTextSolid: String? = null,
    val logoSymbol: String? = null,
    val logoSymbolWithBackground: String? = null,
)
