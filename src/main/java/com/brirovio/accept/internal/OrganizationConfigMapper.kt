/*
 * Runs the settings read and, on success, copies its custom listing URL and companion-payment flag
 * into an OrganizationConfig; a failed read passes through as the failure.
 */
package com.brirovio.accept.internal

/** Maps the organization config response to an [OrganizationConfig]. */
internal class OrganizationConfigMapper(
    private val source: SettingsReadCoordinator,
) {
    suspend fun mapConfig(): Result<OrganizationConfig> =
        source.runSettingsRead()
            .map {
                OrganizationConfig(
                    customListingUrl = it.customListingUrl,
                    canInitiatePaymentInCompanion = it.canInitiatePaymentInCompanion,
                )
            }
}
