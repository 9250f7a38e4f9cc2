/*
 * Keeps a single token in a field; saving null clears it.
 */
package co.velrario.pos.data

class MemoryTokenStore(
    private var token: String? = null
) : TokenStore {
    override fun load(): String? = token
    override fun save(token: String?) {
        this.token = token
    }
}
