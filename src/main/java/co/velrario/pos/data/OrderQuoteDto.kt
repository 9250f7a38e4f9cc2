/*
 * Holds an order quote for kotlinx serialization, with amounts kept as strings; only itemsGross,
 * vat and total must be present when decoding.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from input, so both fees then decode as "0".
 */
@Serializable
data class OrderQuoteDto(
    val lines: List<QuoteLineDto> = emptyList(),
    val itemsGross: String,
    val discount: QuoteDiscountDto? = null,
    val vat: String,
    val total: String,
    val skipped: List<Int> = emptyList(),
    val deliveryFee: String = "0",
    val packagingFee: String = "0",
    val deliveryRefusal: String? = null,
)
