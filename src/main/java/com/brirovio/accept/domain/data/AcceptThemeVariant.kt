/*
 * Pairs theme colors and images for serialization, each defaulting to a no-argument instance when
 * omitted.
 */
package com.brirovio.accept.domain.data

import kotlinx.serialization.Serializable

@Serializable
data class AcceptThemeVariant(
    val colors: AcceptThemeColors = AcceptThemeColors(),
    val images: AcceptThemeImages = AcceptThemeImages()
)
