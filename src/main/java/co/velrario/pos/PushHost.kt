package co.velrario.pos

/**
 * The platform's share of the push flow. Implemented once per platform.
 */
interface PushHost {
    /** Whether push is available in this build. */
    val enabled: Boolean

    /** A name for this install. */
    val deviceName: String

    /** The platform's name. */
    val platform: String

    /** This install's push token, or null where there is none. */
    suspend fun token(): String?

    /** Ask for notification permission if not already granted; whether it was. */
    suspend fun askPermission(): Boolean
}
