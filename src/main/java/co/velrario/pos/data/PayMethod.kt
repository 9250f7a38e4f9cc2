/*
 * Payment methods, each holding fixed text whose display label comes from tr.
 */
package co.velrario.pos.data

import co.velrario.pos.tr

/** Hình thức thanh toán. */
enum class PayMethod(private val vi: String) {
    CASH("Tiền mặt"), CREDIT_CARD("Thẻ"), MOBILE_PAYMENT("QR / ví");
    /**
     * Computed on each access, so the label reflects whatever tr currently returns.
     */
    val label get() = tr(vi)
}
