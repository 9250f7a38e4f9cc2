package com.brirovio.accept.internal

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine

/**
 * Builds the HTTP service from an explicit [HttpClientEngine].
 */
internal object KtorClientFactory {

  /**
   * operator invoke lets callers write KtorClientFactory(packageId, engine) { ... } like a
   * constructor call.
   */
  operator fun invoke(
    packageId: String,
    engine: HttpClientEngine,
    configure: HttpClientConfig<*>.() -> Unit
  ): PluginApiClient {
    return PluginApiClient(packageId, engine, configure)
  }
}
