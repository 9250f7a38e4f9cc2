/*
 * Pairs a currency string with a whole-number amount, serializable with kotlinx.serialization.
 */
package com.brirovio.accept.domain.data

import kotlinx.serialization.Serializable

@Serializable
data class MinimumAmount(
    val currency: String,
    val amount: Long
)
