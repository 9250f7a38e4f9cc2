package co.velrario.pos

import co.velrario.pos.data.TokenStore

/** Lưu session token vào KeyValueStore dưới một key phẳng. */
class StoreTokenStore(private val store: KeyValueStore) : TokenStore {
    /**
     * load and save must share this key, or saved tokens never load.
     */
    override fun load(): String? = store.get("session_token")
    override fun save(token: String?) = store.put("session_token", token)
}
