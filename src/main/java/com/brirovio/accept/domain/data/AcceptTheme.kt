/*
 * Serializable theme whose light and dark variants may each be omitted, defaulting to null.
 */
package com.brirovio.accept.domain.data

import kotlinx.serialization.Serializable

@Serializable
public data class AcceptTheme(
    public val light: AcceptThemeVariant? = null,
    public val dark: AcceptThemeVariant? = null,
)
