/*
 * An IOException subtype with only a message, so IOException handlers also catch it.
 */
package co.velrario.pos

import java.io.IOException

class PrinterUnavailableException(message: String) : IOException(message)
