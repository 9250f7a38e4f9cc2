/*
 * Holds one merchant's identity, registration and address details as an immutable value. Nine
 * fields must be given when it is built, and every other field defaults to null, so callers may
 * leave them out.
 */
package com.brirovio.accept.domain.data

import java.util.UUID

/**
 * Because this is a data class, instances compare equal by all fields, and copy() returns a new
 * instance with any optional field set.
 */
data class MerchantInformation(
    val merchantId: UUID,
    val email: String,
    val businessType: BusinessType,
    val legalName: String,
    val registrationNumber: String,
    val mcc: String,
    val addressLine1: String,
    val city: String,
    val country: String,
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
    val annualTurnover: Long? = null,
    val balanceSheetTotal: Long? = null,
    val statementDescriptor: String? = null,
    val termsVersion: String? = null
)
