/*
 * Holds version numbers, server base addresses and a push flag as app-wide constants.
 */
package co.velrario.pos

/**
 * Build-time constants.
 */
object BuildInfo {
    const val VERSION = "0.1.20"
    const val VERSION_CODE = 20
    /**
     * Resolved when the object first loads; the velrario.api system property overrides the
     * default.
     */
    val API_BASE = System.getProperty("velrario.api") ?: "https://api.pos-vendor.example"
    const val POS_WEB = "https://pos.pos-vendor.example"

    const val PUSH = false
}
