package co.velrario.pos

/** Claves de configuración del host de impresión. */
object PrintHostKeys {
    /**
     * Each value is the literal key string, so changing it reads a different setting.
     */
    const val ON = "print_host"
    const val BRANCH = "print_host_branch"
    const val LOCALE = "print_host_locale"
}
