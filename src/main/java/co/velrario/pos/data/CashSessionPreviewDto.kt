/*
 * Serializable snapshot of a cash session's totals, with money amounts carried as strings.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be missing from decoded input; cashTips then becomes null, others "0".
 */
@Serializable
data class CashSessionPreviewDto(
    val openingFloat: String,
    val cashSales: String,
    val cashRefunds: String,
    val cashTips: String? = null,
    val cardSales: String,
    val qrSales: String,
    val kioskCashSales: String = "0",
    val movementsIn: String = "0",
    val movementsOut: String = "0",
    val expectedCash: String,
    val orderCount: Int,
)
