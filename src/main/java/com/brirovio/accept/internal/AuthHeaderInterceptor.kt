/*
 * Stamps each outgoing request with the current token as the Authorization header and the value of
 * config.tokenProvider as X-Accept-Package, each added only when its provider returns non-null.
 */
package com.brirovio.accept.internal

import io.ktor.client.plugins.api.OnRequestContext
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpHeaders

internal class AuthHeaderInterceptor(
  private val authTokenProvider: () -> String?,
  private val config: HttpServiceHolder,
) {
  suspend operator fun invoke(context: OnRequestContext, requestBuilder: HttpRequestBuilder) {
    // Access token -> Authorization header
    val tokenValue = authTokenProvider()
    if (tokenValue != null) {
      // Sent verbatim, with no scheme prefix added; set replaces any existing Authorization value.
      requestBuilder.headers.set(HttpHeaders.Authorization, tokenValue)
    }

    // Plugin package -> X-Accept-Package header
    val packageId = config.tokenProvider()
    if (packageId != null) {
      requestBuilder.headers.set("X-Accept-Package", packageId)
    }
  }
}
