/*
 * Exposes OrganizationConfigClient construction as a function object, so code that holds the
 * three-argument function type can build clients.
 */
package com.brirovio.accept.internal

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine

/** Constructor reference for [OrganizationConfigClient]. */
internal object OrganizationConfigClientFactory :
    (String, HttpClientEngine, HttpClientConfig<*>.() -> Unit) -> OrganizationConfigClient {
    /**
     * Forwards arguments unchanged, and each call builds a new client.
     */
    override fun invoke(
        baseUrl: String,
        engine: HttpClientEngine,
        config: HttpClientConfig<*>.() -> Unit,
    ): OrganizationConfigClient = OrganizationConfigClient(baseUrl, engine, config)
}
