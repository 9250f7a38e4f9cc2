package co.velrario.pos.data

/**
 * Loads and saves the session token.
 */
interface TokenStore {
    /**
     * Returns null when no token is available; callers must handle that.
     */
    fun load(): String?
    fun save(token: String?)
}
