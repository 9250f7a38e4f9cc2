/*
 * Pairs an auth token string with a device UUID identifier.
 */
package com.brirovio.accept.internal

import java.util.UUID

internal data class AuthSession(
    val token: String,
    val deviceId: UUID,
)
