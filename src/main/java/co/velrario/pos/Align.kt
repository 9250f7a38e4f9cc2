/*
 * Offers two alignment values, LEFT and CENTER, with no right alignment.
 */
package co.velrario.pos

enum class Align {
    LEFT,
    CENTER,
}
