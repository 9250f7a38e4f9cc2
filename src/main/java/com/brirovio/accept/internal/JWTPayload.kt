/*
 * Decoded token claims; every field is nullable with a null default, so a claim absent from the
 * input decodes as null instead of failing.
 */
package com.brirovio.accept.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("t0jwt")
@Serializable
internal data class JWTPayload(
    val organizationId: String? = null,
    val merchantId: String? = null,
    val deviceId: String? = null,
    val allowOnboarding: String? = null,
    val tokenId: String? = null,
    val expiresAt: Double? = null,
    val issuer: String? = null,
    val audience: String? = null,
)
