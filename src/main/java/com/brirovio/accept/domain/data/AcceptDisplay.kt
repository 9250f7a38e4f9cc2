/*
 * Describes one display by id, name, primary and presentation flags, and pixel width and height.
 */
package com.brirovio.accept.domain.data

public data class AcceptDisplay(
    public val id: Int,
    public val name: String,
    public val isPrimary: Boolean,
    public val isPresentation: Boolean,
    public val widthPx: Int,
    public val heightPx: Int,
)
