package co.velrario.pos

/** Token, id and optional name of a registered print-host device. */
internal data class PrintHostDevice(val token: String, val id: String, val name: String?)
