/*
 * Holds one line of printed text; unset fields mean left-aligned, normal-weight, normal-size.
 */
package co.velrario.pos

data class PrintLine(
    val text: String,
    val align: Align = Align.LEFT,
    val bold: Boolean = false,
    val size: Size = Size.NORMAL,
)
