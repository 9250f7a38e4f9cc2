/*
 * Declares three split modes as plain enum constants, with no behaviour attached.
 */
package co.velrario.pos

enum class SplitTab { FULL, EVEN, ITEM }
