package co.velrario.pos

/** Các tab chính của POS; nhãn gốc tiếng Việt, dịch qua tr() khi hiển thị. */
enum class Tab(private val vi: String) {
    NewOrder("Đơn mới"),
    Tables("Bàn"),
    Orders("Đơn hàng"),
    Parked("Đang giữ"),
    Shift("Ca"),
    Discounts("Giảm giá"),
    Clock("Chấm công"),
    Withdraw("Rút tiền"),
    Printers("Máy in"),
    Terminal("Máy thẻ"),
    Account("Tài khoản");

    /**
     * This is a getter, not a stored value, so tr() runs on every read.
     */
    val label: String get() = tr(vi)
}
