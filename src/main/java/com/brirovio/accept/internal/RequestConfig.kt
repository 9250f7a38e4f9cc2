package com.brirovio.accept.internal

/**
 * Captures every detail needed to build an API call.
 *
 * @property method HTTP verb of the request (GET/POST/etc.).
 * @property path URL path of the request.
 * @property headers Headers to attach to the request.
 * @property params Path/body parameters keyed by name.
 * @property query Query string parameters.
 * @property requiresAuthentication Whether the request needs an authenticated session.
 * @property body Optional request body.
 */
internal data class RequestConfig(
    val method: HttpMethod,
    val path: String,
    val headers: Map<String, String>,
    val params: Map<String, Any> = LinkedHashMap(),
    val query: Map<String, String>,
    val requiresAuthentication: Boolean,
    val body: Any? = null,
)
