/*
 * Exception that carries a numeric status, a message and an optional code string.
 */
package co.velrario.pos.data

class ApiException(val status: Int, message: String, val code: String? = null) : Exception(message)
