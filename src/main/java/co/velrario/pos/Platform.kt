package co.velrario.pos

import co.velrario.pos.data.TokenStore

/** Token store backed by the platform store. */
fun platformTokenStore(): TokenStore = StoreTokenStore(platformStore())
