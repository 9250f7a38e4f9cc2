/*
 * Serializable discount record whose value and minimum order amount are kept as strings.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be left out of decoded input.
 */
@Serializable
data class DiscountDto(
    val id: String,
    val code: String? = null,
    val name: String,
    val description: String? = null,
    val type: String,
    val value: String,
    val isActive: Boolean = true,
    val applyToCounter: Boolean = true,
    val minOrderValue: String? = null,
    val validTo: String? = null,
)
