package co.velrario.pos

import co.velrario.pos.data.TokenStore

/** Reads the token from the given supplier; saving does nothing. */
class DeviceTokenStore(private val token: () -> String?) : TokenStore {
    /**
     * Calls the supplier on every load, so later token changes show immediately.
     */
    override fun load(): String? = token()
    override fun save(token: String?) {}
}
