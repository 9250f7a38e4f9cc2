/*
 * Decoded onboarding-profile record for a merchant. The first nine properties have no default, so
 * decoding fails if any is missing. Every later property is nullable and defaults to null, so an
 * absent key decodes as null.
 */
package com.brirovio.accept.internal

import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable @SerialName("tc428146e1a2a")
internal data class SdkOnboardingProfileGetResponseData(
    @Contextual val merchantId: UUID,
    val email: String,
    @Contextual val businessTypeId: ApiStatus,
    val legalName: String,
    val registrationNumber: String,
    val mcc: String,
    val addressLine1: String,
    val city: String,
    @Contextual val countryId: Country,
    val vatNumber: String? = null,
    val incorporationDate: String? = null,
    val addressLine2: String? = null,
    val postalCode: String? = null,
    val state: String? = null,
    val phone: String? = null,
    val averageItemValue: Long? = null,
    val expectedMonthlyTurnover: Long? = null,
    val businessModelDescription: String? = null,
    val numberOfEmployees: Int? = null,
    val numberOfTerminals: Int? = null,
    val annualTurnover: Long? = null,
    val balanceSheetTotal: Long? = null,
    val statementDescriptor: String? = null,
    val termsVersion: String? = null,
)
