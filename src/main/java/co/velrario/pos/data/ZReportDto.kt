package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Z report snapshot for one shift.
 *
 * Money amounts are string-encoded.
 */
@Serializable
data class ZReportDto(
    val number: String,
    val branchId: String? = null,
    val business: ReceiptBusinessDto,
    val branchName: String,
    val branchAddress: String? = null,
    val openedAt: String,
    val closedAt: String? = null,
    val closedBy: String,
    val openingFloat: String,
    val cashSales: String,
    val cashRefunds: String,
    val cashTips: String? = null,
    val cardSales: String,
    val cardTips: String? = null,
    val qrSales: String,
    val kioskCashSales: String = "0",
    val grossSales: String,
    val cashRounding: String? = null,
    val refunds: String,
    val orderCount: Int,
    val vatBreakdown: List<ReceiptVatDto> = emptyList(),
    val expectedCash: String,
    val countedCash: String? = null,
    val difference: String? = null,
    val movementsIn: String = "0",
    val movementsOut: String = "0",
)
