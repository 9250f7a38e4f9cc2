/*
 * Normalizes and checks Bluetooth and USB printer addresses, and turns a connection type and an
 * address into a PrinterRoute. Splits outgoing bytes into fixed-size chunks. Maps paper width or a
 * chosen column count to characters per line, and builds a ruler print for picking the widest line
 * that fits. Reads a model name from a printer ID answer, which printerModelInfo then matches
 * against an ordered pattern table to get a paper choice.
 */
package co.velrario.pos

const val PRINTER_CHUNK_BYTES = 512

const val PRINTER_CHUNK_PAUSE_MS = 15L

private val MAC_RE = Regex("^[0-9A-F]{2}(:[0-9A-F]{2}){5}$")

private val USB_ID_RE = Regex("^[0-9a-f]{4}:[0-9a-f]{4}$")

/**
 * Drops colons, dashes, dots and spaces, uppercases, and needs exactly 12 hex digits, so
 * "aa-bb-cc-dd-ee-ff" becomes "AA:BB:CC:DD:EE:FF"; null or malformed input gives null.
 */
fun normalizeBluetoothMac(raw: String?): String? {
    val s = (raw ?: "").trim().replace(Regex("[:\\-\\s.]"), "").uppercase()
    return if (Regex("^[0-9A-F]{12}$").matches(s)) s.chunked(2).joinToString(":") else null
}

fun normalizeUsbPrinterId(raw: String?): String? {
    val s = (raw ?: "").trim().lowercase()
    return if (USB_ID_RE.matches(s)) s else null
}

/**
 * Gives the form USB_ID_RE accepts: vendor 1208 and product 514 become "04b8:0202".
 */
fun usbPrinterId(vendorId: Int, productId: Int): String =
    vendorId.toString(16).padStart(4, '0') + ":" + productId.toString(16).padStart(4, '0')

/**
 * A Bluetooth address must already be uppercase and colon-separated. A bad address, or an unknown
 * or null connection, falls back to BuiltIn. The one exception is USB with an empty address and no
 * built-in printer, which gives Usb(null).
 */
fun printerRoute(connection: String?, address: String?, hasBuiltIn: Boolean): PrinterRoute {
    val addr = (address ?: "").trim()
    when (connection) {
        "BLUETOOTH" -> return if (MAC_RE.matches(addr)) PrinterRoute.Bluetooth(addr) else PrinterRoute.BuiltIn
        "USB" -> return if (USB_ID_RE.matches(addr)) PrinterRoute.Usb(addr)
            else if (addr.isEmpty() && !hasBuiltIn) PrinterRoute.Usb(null)
            else PrinterRoute.BuiltIn
        "NETWORK" -> return if (addr.isNotEmpty()) PrinterRoute.Network(addr) else PrinterRoute.BuiltIn
    }
    return PrinterRoute.BuiltIn
}

val PrinterRoute.ownRoll: Boolean
    get() = this !is PrinterRoute.BuiltIn

/**
 * For example, 1100 bytes at size 512 give copies of 512, 512 and 76 bytes. A size of zero or less
 * throws.
 */
fun printerChunks(bytes: ByteArray, size: Int = PRINTER_CHUNK_BYTES): List<ByteArray> {
    require(size > 0)
    if (bytes.isEmpty()) return listOf()
    val out = mutableListOf<ByteArray>()
    var i = 0
    while (i < bytes.size) {
        out.add(bytes.copyOfRange(i, minOf(i + size, bytes.size)))
        i += size
    }
    return out
}

/**
 * A null width counts as 80 mm.
 */
fun defaultColsFor(paperWidth: Int?): Int {
    val w = paperWidth ?: 80
    return when {
        w <= 58 -> 32
        w <= 76 -> 40
        w <= 80 -> 42
        else -> 64
    }
}

fun colsFor(paperWidth: Int?, printCols: Int?): Int {
    val n = printCols
    // An explicit count wins only inside 24..64. Otherwise the count comes from the paper width.
    if (n != null && n in 24..64) return n
    return defaultColsFor(paperWidth)
}

val PAPER_CHOICES = listOf(
    PaperChoice(58, 32),
    PaperChoice(76, 40),
    PaperChoice(80, 42),
    PaperChoice(80, 48),
    PaperChoice(112, 64),
)

fun paperForCols(cols: Int): PaperChoice =
    PAPER_CHOICES.firstOrNull { it.cols == cols } ?: PaperChoice(80, 42)

/**
 * Repeating digits 1..9,0 end with the count itself, so the line is exactly cols long; for 32 that
 * is thirty digits then "32".
 */
fun rulerLine(cols: Int): String {
    val digits = cols.toString()
    val pad = cols - digits.length
    val filler = (1..pad).joinToString("") { "${it % 10}" }
    return filler + digits
}

val RULER_COLS: List<Int> = PAPER_CHOICES.map { it.cols }

fun rulerLines(): List<PrintLine> {
    val out = mutableListOf<PrintLine>()
    out.add(PrintLine("VELRARIO", Align.CENTER, true, Size.DOUBLE))
    out.add(PrintLine(tr("Thước đo khổ giấy"), Align.CENTER, true))
    out.add(PrintLine(""))
    // Column 80 appears twice, as 42 and 48 columns.
    for (c in RULER_COLS) out.add(PrintLine(rulerLine(c), bold = true))
    out.add(PrintLine(""))
    out.add(PrintLine(tr("Chọn dòng dài nhất còn nằm trên MỘT dòng")))
    return out
}

// GS I 'C': asks the printer for its model name.
val PRINTER_ID_QUERY: ByteArray = byteArrayOf(0x1d, 0x49, 0x43)

// GS I 1 / GS I 2: printer model and type ID queries.
val PRINTER_TYPE_QUERIES: List<ByteArray> = listOf(
    byteArrayOf(0x1d, 0x49, 0x01),
    byteArrayOf(0x1d, 0x49, 0x02),
)

const val PRINTER_QUERY_TIMEOUT_MS = 800

private val MODEL_TABLE: List<Pair<Regex, (String) -> PrinterModelInfo>> = listOf(
    Regex("XP-?T?58|XP-?5[0-9]{3}|58II|PT-?210|POS-?58|\\b5890|MTP-?II|GP-?58|RPP0?2", RegexOption.IGNORE_CASE) to { m -> PrinterModelInfo(m, PaperChoice(58, 32), false) },
    Regex("NT21[02]|TM-?T20II?-?58|TM-?P20", RegexOption.IGNORE_CASE) to { m -> PrinterModelInfo(m, PaperChoice(58, 32), true) },
    Regex("TM-?U220|SP7[0-9]{2}", RegexOption.IGNORE_CASE) to { m -> PrinterModelInfo(m, PaperChoice(76, 40), true) },
    Regex("TM-?T(20|82|88)|TM-?m30|TSP ?(1[0-9]{2}|6[0-9]{2}|143)|NT31[01]|TP80[5-9]", RegexOption.IGNORE_CASE) to { m -> PrinterModelInfo(m, PaperChoice(80, 48), true) },
    Regex("XP-?(80|Q80|N160|Q200|Q260|C230|C260|Q300|T80)|RP-?(80|326|332)|GP-?(80|L80)|80II|POS-?80|TP80", RegexOption.IGNORE_CASE) to { m -> PrinterModelInfo(m, PaperChoice(80, 42), true) },
)

fun printerModelInfo(model: String?): PrinterModelInfo? {
    val v = model?.trim().takeUnless { it.isNullOrEmpty() } ?: return null
    // The first pattern found anywhere in the trimmed name wins, so entry order decides overlaps.
    val e = MODEL_TABLE.firstOrNull { it.first.containsMatchIn(v) } ?: return null
    return e.second(v)
}

// Extracts a printable model name from a printer ID answer, skipping any "_" prefix and stopping at NUL.
fun parsePrinterModel(answer: ByteArray?): String? {
    if (answer == null || answer.isEmpty()) return null
    var data = answer.toList()
    val under = data.indexOf('_'.code.toByte())
    // Only the first underscore counts.
    if (under >= 0) data = data.drop(under + 1)
    // Bytes are masked to 0..255 so only printable ASCII 32..126 remains.
    val str = data.takeWhile { it.toInt() != 0 }
        .map { it.toInt() and 0xFF }
        .filter { it in 32..126 }
        .map { it.toChar() }
        .joinToString("")
        .trim()
    // Two or more characters are needed, with at least one letter or digit.
    if (str.length >= 2 && str.any { it.isLetterOrDigit() }) return str
    return null
}
