/*
 * Reads the second dot-separated token segment as base64url JSON into JWTPayload, ignoring unknown
 * keys; a missing segment or any decode error gives null.
 */
package com.brirovio.accept.internal

import java.util.Base64
import kotlinx.serialization.json.Json

internal object TokenParser {
    val json = Json { ignoreUnknownKeys = true }

    fun parseToken(token: String): JWTPayload? = runCatching {
        val segment = token.split(".").getOrNull(1) ?: return@runCatching null
        json.decodeFromString<JWTPayload>(
            Base64.getUrlDecoder().decode(segment).decodeToString(),
        )
    }.getOrNull()
}
