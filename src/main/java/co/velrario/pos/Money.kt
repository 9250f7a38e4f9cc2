package co.velrario.pos

/**
 * Money helpers: decimal strings and minor units (two minor digits), no floats.
 */

/**
 * Display form of a decimal string: thousands grouped with no-break spaces,
 * a decimal comma, two decimals and the currency symbol.
 * A zero amount never shows a minus.
 */
fun formatMoney(amount: String, currency: String): String {
    val s = amount.trim()
    val neg = s.startsWith("-")
    val body = s.removePrefix("-").removePrefix("+")
    // An empty or all-zero whole part becomes "0"; "007.5" gives 7.
    val whole = body.substringBefore('.').ifEmpty { "0" }.trimStart('0').ifEmpty { "0" }
    // Extra decimals are cut, not rounded: "1.999" shows 1,99.
    val cents = body.substringAfter('.', "").padEnd(2, '0').take(2)
    // Groups from the right: "1234567" becomes 1 234 567.
    val grouped = whole.reversed().chunked(3).joinToString("\u00a0").reversed()
    val sign = if (!neg || (whole == "0" && cents == "00")) "" else "-"
    return "$sign$grouped,$cents\u00a0${currencySymbol(currency)}"
}

/** Parses a decimal string (comma or dot, up to two decimals) into minor units; null if it isn't one. */
fun toMinor(amount: String): Long? {
    val s = amount.trim().replace(',', '.')
    // Rejects a plus sign, three or more decimals, and a bare "1." or ".5".
    if (!s.matches(Regex("-?\\d+(\\.\\d{1,2})?"))) return null
    val neg = s.startsWith("-")
    val body = s.removePrefix("-")
    val whole = body.substringBefore('.').toLong()
    // "1.5" pads to 50 minor units, not 5.
    val frac = body.substringAfter('.', "").padEnd(2, '0').toLong()
    val v = whole * 100 + frac
    return if (neg) -v else v
}

/** 123450 → "1234.50"; -5 → "-0.05". */
fun fromMinor(minor: Long): String {
    val neg = minor < 0
    val m = kotlin.math.abs(minor)
    val whole = m / 100
    val cents = (m % 100).toString().padStart(2, '0')
    return "${if (neg) "-" else ""}$whole.$cents"
}

/** The receiver forms of [toMinor] and [fromMinor]: `order.total.toMinor()`, `minor.fromMinor()`. */
@JvmName("toMinorReceiver")
fun String.toMinor(): Long? = toMinor(amount = this)

@JvmName("fromMinorReceiver")
fun Long.fromMinor(): String = fromMinor(minor = this)

/**
 * Smallest payable amount for cash, in minor units.
 * - CZK: round to the nearest whole koruna (half up).
 *
 * Other currencies: the total as is.
 */
fun cashDueMinor(totalMinor: Long, currency: String): Long = when (currency.uppercase()) {
    "CZK" -> Math.floorDiv(totalMinor + 50, 100) * 100 // nearest 1 Kč, half → up
    else -> totalMinor
}

/**
 * Split [owedMinor] (at least 0) evenly over [payers] (at least 1): the
 * remainder goes one unit each to the first shares.
 *
 * A CZK amount in whole koruny is split in whole koruny; anything else in
 * minor units.
 */
fun evenShares(owedMinor: Long, payers: Int, currency: String): List<Long> {
    val n = payers.coerceAtLeast(1)
    val owed = owedMinor.coerceAtLeast(0)
    val isCzk = currency.uppercase() == "CZK"
    // Whole koruny only when the total has no haléře: 1000 Kč over 3 gives 334, 333 and 333 Kč.
    val unit = if (isCzk && owed % 100 == 0L) 100L else 1L
    val units = owed / unit
    return (0 until n).map { i ->
        ((units / n + if (i < units % n) 1 else 0) * unit)
    }
}

private fun currencySymbol(code: String): String = when (code.uppercase()) {
    "CZK" -> "K\u010d"
    "EUR" -> "\u20ac"
    "USD" -> "\$"
    "VND" -> "\u20ab"
    else -> code
}
