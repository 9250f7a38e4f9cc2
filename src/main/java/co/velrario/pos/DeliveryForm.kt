package co.velrario.pos

import co.velrario.pos.data.PayMethod

/** Delivery details: customer, address, instructions, fee and scheduled time. */
data class DeliveryForm(
    val name: String = "",
    val phone: String = "",
    val line1: String = "",
    val city: String = "",
    val zip: String = "",
    val instructions: String = "",
    val fee: String = "",
    val later: String = "",
    val laterTomorrow: Boolean = false,
    val payLater: PayMethod? = null,
)
