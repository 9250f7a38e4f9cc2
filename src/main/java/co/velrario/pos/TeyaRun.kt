package co.velrario.pos

import co.velrario.pos.data.TeyaPaymentDto

/** Teya ödemesinin durumu: ödeme, iptal sürüyor mu ve varsa uyarı. */
data class TeyaRun(
    val payment: TeyaPaymentDto?,
    val cancelling: Boolean = false,
    val warning: String? = null,
)
