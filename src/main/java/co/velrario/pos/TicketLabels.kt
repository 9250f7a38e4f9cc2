/*
 * Holds one language's ticket captions, built by the factory in the companion object, and maps an
 * order-type code to its caption.
 */
package co.velrario.pos

/**
 * Překlady popisků tiketu. Podle prvních dvou znaků locale vybere
 * vietnamštinu nebo angličtinu, jinak češtinu.
 */
class TicketLabels(
    val dineIn: String,
    val takeaway: String,
    val delivery: String,
    val table: String,
    val note: String,
    val reprint: String,
    val late: String,
    val order: String,
    val kitchen: String,
    val asap: String,
    val scheduled: String,
) {
    /**
     * Only the exact upper-case codes TAKEAWAY and DELIVERY match, so any other string, lower case
     * included, gets the dine-in caption.
     */
    fun type(t: String): String = when (t) {
        "TAKEAWAY" -> takeaway
        "DELIVERY" -> delivery
        else -> dineIn
    }

    companion object {
        /**
         * The match is case-sensitive, so "VI_vn" gives Czech. A null locale also gives Czech. The
         * arguments are positional, so their order must follow the constructor.
         */
        fun of(locale: String?): TicketLabels = when (locale?.take(2)) {
            "vi" -> TicketLabels(
                "Tại chỗ", "Mang đi", "Giao hàng", "Bàn", "Ghi chú", "IN LẠI", "TRỄ",
                "Đơn", "Bếp", "Ngay", "Hẹn",
            )
            "en" -> TicketLabels(
                "Dine in", "Takeaway", "Delivery", "Table", "Note", "REPRINT", "LATE",
                "Order", "Kitchen", "ASAP", "For",
            )
            else -> TicketLabels(
                "Na místě", "S sebou", "Rozvoz", "Stůl", "Poznámka", "DOTISK", "POZDĚ",
                "Objednávka", "Kuchyně", "Hned", "Na",
            )
        }
    }
}
