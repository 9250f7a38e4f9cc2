package co.velrario.pos

import co.velrario.pos.data.TokenStore

/** Token loader backed by the [TokenStore]. */
class TokenLoader(private val store: TokenStore) : () -> String? {
    /**
     * Calls the store on every invocation rather than caching a token.
     */
    override fun invoke(): String? = store.load()
}
