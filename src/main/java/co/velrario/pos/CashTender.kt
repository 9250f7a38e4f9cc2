package co.velrario.pos

/**
 * Cash context for one cash sale: [given] is what the cashier collects, [change] the
 * change due, and [tip] an optional tip.
 */
data class CashTender(val given: String, val change: String, val tip: String? = null)
