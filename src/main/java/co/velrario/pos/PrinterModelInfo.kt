/*
 * Immutable record of a printer's model name, paper choice, and whether it has a cutter.
 */
package co.velrario.pos

data class PrinterModelInfo(val model: String, val paper: PaperChoice, val hasCutter: Boolean)
