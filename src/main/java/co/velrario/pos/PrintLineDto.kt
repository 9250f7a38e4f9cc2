/*
 * Serializable print-line data whose defaults give plain, left-aligned, normal-size text, and
 * which converts into a PrintLine.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable
data class PrintLineDto(val text: String = "", val align: String = "LEFT", val bold: Boolean = false, val size: String = "NORMAL") {
    /**
     * Unrecognized align or size strings, including lowercase ones, fall back to LEFT or NORMAL.
     */
    fun toPrintLine() = PrintLine(text,
        if (align == "CENTER") Align.CENTER else Align.LEFT, bold,
        when (size) { "TALL" -> Size.TALL; "DOUBLE" -> Size.DOUBLE; else -> Size.NORMAL })
}
