/*
 * Order types, each with a fixed display string that label passes through tr.
 */
package co.velrario.pos

enum class OrderType(private val vi: String) {
    DINE_IN("Tại chỗ"),
    TAKEAWAY("Mang đi"),
    DELIVERY("Giao hàng");

    val label: String get() = tr(vi)
}
