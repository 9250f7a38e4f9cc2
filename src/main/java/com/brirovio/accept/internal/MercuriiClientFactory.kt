/*
 * Exposes MercuriiClient construction as a function object that takes a base URL, a Ktor engine
 * and a client config block.
 */
package com.brirovio.accept.internal

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine

/** Constructor reference for [MercuriiClient]. */
internal object MercuriiClientFactory :
    (String, HttpClientEngine, HttpClientConfig<*>.() -> Unit) -> MercuriiClient {
    /**
     * Forwards the three arguments unchanged, in order.
     */
    override fun invoke(
        baseUrl: String,
        engine: HttpClientEngine,
        config: HttpClientConfig<*>.() -> Unit,
    ): MercuriiClient = MercuriiClient(baseUrl, engine, config)
}
