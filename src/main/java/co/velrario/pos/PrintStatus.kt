/*
 * Five print status values; their declaration order fixes each one's ordinal.
 */
package co.velrario.pos

enum class PrintStatus { NONE, PRINTING, PRINTED, ON_TERMINAL, FAILED }
