package co.velrario.pos.data

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpHeaders

// Request hook of the client's bearer-auth plugin: when a token is stored, sets the
// Authorization header to "<authScheme> <token>".
internal fun ApiClient.applyBearerAuth(b: HttpRequestBuilder) {
    // With no stored token the Authorization header is left unset and the request goes out without
    // it.
    tokens.load()?.let { b.headers[HttpHeaders.Authorization] = "$authScheme $it" }
}
