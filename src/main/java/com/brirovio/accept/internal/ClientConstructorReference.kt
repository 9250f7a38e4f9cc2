/*
 * Holds a function reference to the AccountResponse constructor, typed as taking a string, engine
 * and config block.
 */
package com.brirovio.accept.internal

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine

internal object ClientConstructorReference {
    val instance: (String, HttpClientEngine, HttpClientConfig<*>.() -> Unit) -> AccountResponse = ::AccountResponse
}
