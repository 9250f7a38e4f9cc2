/*
 * Holds a list of available currency strings and an optional currency, null unless given.
 */
package com.brirovio.accept.domain.data

data class MerchantConfig(
    val availableCurrencies: List<String>,
    val currency: String? = null,
)
