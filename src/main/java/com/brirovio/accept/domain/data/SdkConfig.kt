/*
 * Serializable SDK configuration carrying the list of minimum amounts.
 */
package com.brirovio.accept.domain.data

import kotlinx.serialization.Serializable

@Serializable
internal data class SdkConfig(
    val minimumAmounts: List<MinimumAmount>,
)
