/*
 * Holds two organization settings: whether payment may start in the companion, and a custom
 * listing URL.
 */
package com.brirovio.accept.internal

internal data class OrganizationConfig(
    val canInitiatePaymentInCompanion: Boolean,
    val customListingUrl: String,
)
