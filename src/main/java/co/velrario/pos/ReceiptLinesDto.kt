/*
 * Serializable receipt payload holding an optional cols value and print lines.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

/**
 * Both fields have defaults, so JSON lacking either still decodes.
 */
@Serializable
data class ReceiptLinesDto(val cols: Int? = null, val lines: List<PrintLineDto> = emptyList())
