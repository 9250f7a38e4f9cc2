/*
 * Three-argument function object that builds an SdkApiClient, passing the string, engine and
 * config block straight to its constructor.
 */
package com.brirovio.accept.internal

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine

private object HttpClientConstructorRef : (String, HttpClientEngine, (HttpClientConfig<*>) -> Unit) -> SdkApiClient {
    override fun invoke(
        value: String,
        engine: HttpClientEngine,
        configure: (HttpClientConfig<*>) -> Unit
    ): SdkApiClient = SdkApiClient(value, engine, configure)
}
