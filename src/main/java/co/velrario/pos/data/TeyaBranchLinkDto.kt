package co.velrario.pos.data

import kotlinx.serialization.Serializable

/** Teya store and terminal linked to a branch, with its receipt and tip settings. */
@Serializable
data class TeyaBranchLinkDto(
    val id: String,
    val name: String,
    val storeId: String? = null,
    val storeName: String? = null,
    val terminalId: String? = null,
    val terminalName: String? = null,
    val printReceipt: Boolean = false,
    val printSalesReceipt: Boolean = false,
    val posTips: Boolean = false,
)
