package com.brirovio.accept.internal

/**
 * Captures every detail needed to build an API call.
 *
 * @property method HTTP verb of the request (GET/POST/etc.).
 * @property path URL path of the request.
 * @property headers Headers to attach to the request.
 * @property query Query string parameters.
 * @property requiresAuthentication Whether the request needs an authenticated session.
 * @property body Optional request body.
 * @property params Path/body parameters keyed by name.
 */
internal data class RequestConfig(
    val method: RequestMethod,
    val path: String,
    val headers: Map<String, String>,
    val query: Map<String, List<String>>,
    val requiresAuthentication: Boolean,
    val body: Any? = null,
    val params: Map<String, Any> = LinkedHashMap(),
)
