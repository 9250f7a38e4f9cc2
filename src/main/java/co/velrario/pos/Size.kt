/*
 * Declares a closed set of three sizes, with no fields or methods.
 */
package co.velrario.pos

enum class Size { NORMAL, TALL, DOUBLE }
