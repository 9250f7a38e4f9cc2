package co.velrario.pos

import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

private const val PRINT_PAGE_SIZE = 20
const val PRINT_OFFLINE_POLL_MS = 15_000L
const val PRINT_HEARTBEAT_MS = 30_000L
const val PRINT_RETRY_POLL_MS = 10_000L
private const val PRINT_RETRY_POLLS = 18
const val PRINT_HEAL_EVERY_MS = 300_000L
const val PRINT_SAFETY_POLL_MS = 60_000L
const val PRINT_DEVICE_REFUSALS = 6
const val LAN_80MM_COLS = 42

/**
 * Číslo výdeje s ochrannou nulou, jen v rozsahu 01-99.
 * Null = číslo chybí nebo je mimo rozsah.
 */
internal fun callNumberText(callNumber: Int?): String? {
    // Only 1 to 99 pass, and a single digit gets a leading zero, so 7 gives "07" while 0 and 100
    // give null.
    val n = callNumber?.takeIf { it in 1..99 } ?: return null
    return n.toString().padStart(2, '0')
}

/** Číslo výdeje · veřejné ID objednávky; bez čísla výdeje jen veřejné ID. */
fun orderNumberWithCall(publicId: String, callNumber: Int?): String =
    callNumberText(callNumber)?.let { "$it · $publicId" } ?: publicId

/**
 * Číslo výdeje, jinak poslední (nejvýše čtyři) znaky veřejného ID za posledním '-'
 * velkými písmeny.
 */
fun shortOrderNumber(publicId: String, callNumber: Int? = null): String =
    callNumberText(callNumber)
        ?: publicId.substringAfterLast('-')
            .let { (if (it.length > 4) it.takeLast(4) else it) }
            .uppercase()

/** ISO čas → pražské hodiny:minuty; nejde-li čas přečíst, vezme se výřez přímo z řetězce. */
private fun pragueClock(iso: String): String = try {
    Instant.parse(iso).toLocalDateTime(TimeZone.of("Europe/Prague")).let {
        "${it.hour.toString().padStart(2, '0')}:${it.minute.toString().padStart(2, '0')}"
    }
} catch (e: Throwable) {
    // Takes characters 11 to 15 of the string, so "YYYY-MM-DDTHH:MM…" yields "HH:MM" as written,
    // not converted to Prague time.
    iso.drop(11).take(5)
}

/** Řádky kuchyňského lístku pro tiskovou úlohu. */
fun kitchenJobLines(
    job: HostPrintJobDto,
    labels: TicketLabels,
    cols: Int,
    now: Instant = Clock.System.now(),
): List<PrintLine> {
    val p = job.payload
    val t = p.ticket
    val out = mutableListOf<PrintLine>()
    val dash = PrintLine("-".repeat(cols), bold = true)

    // Záhlaví lístku
    val heading = if (p.kind == "EXPO") "EXPO" else p.station?.name
    if (heading != null) out += PrintLine(heading.uppercase(), Align.CENTER, true, Size.DOUBLE)

    out += PrintLine(row(labels.type(t.type).uppercase(), pragueClock(t.createdAt), cols), bold = true, size = Size.TALL)
    // Číslo výdeje nahoře uprostřed
    out += PrintLine(shortOrderNumber(t.publicId, t.callNumber), Align.CENTER, true, Size.DOUBLE)
    wrapWords(listOfNotNull(t.publicId, t.channel, t.tableName?.let { "${labels.table} $it" }).joinToString(" - "), cols)
        .forEach { out += PrintLine(it, Align.CENTER) }
    // Opožděná objednávka: práh z úlohy, jinak 2 minuty. Nečitelný čas úlohy = neopožděná.
    val late = try {
        // Measured from the job's creation, not the ticket's. Whole minutes round down, so 1 min
        // 59 s is not late under the default 2.
        now.minus(Instant.parse(job.createdAt)).inWholeMinutes >= (p.lateAfterMinutes ?: 2)
    } catch (e: Throwable) {
        false
    }
    if (late) {
        out += PrintLine("*** ${labels.late} - ${labels.order} ${pragueClock(t.createdAt)} ***",
            Align.CENTER, true, Size.TALL)
    }
    if (p.reprint) out += PrintLine("*** ${labels.reprint} ***", Align.CENTER, true)

    t.fulfilment?.let { f ->
        out += dash
        // Kdy to zákazník chce
        val whenText = if (f.whenKind == "LATER" && f.at != null) "${labels.scheduled} ${pragueClock(f.at)}" else labels.asap
        out += PrintLine(whenText, bold = true, size = Size.TALL)
        listOfNotNull(f.contactName, f.contactPhone)
            .joinToString(" - ").takeIf { it.isNotBlank() }
            ?.let { out += wrapWords(it, cols).map { l -> PrintLine(l) } }
        f.address?.let { a ->
            wrapWords(listOfNotNull(a.line1, a.line2).joinToString(", "), cols)
                .forEach { out += PrintLine(it, bold = true) }
            listOfNotNull(a.zip, a.city).joinToString(" ").takeIf { it.isNotBlank() }
                ?.let { out += PrintLine(it) }
        }
        f.instructions?.let { out += wrapWords("! $it", cols).map { l -> PrintLine(l, bold = true) } }
    }

    out += dash

    fun items(list: List<TicketItemDto>) {
        for (item in list) {
            val main = "${item.quantity} x ${item.title}" + if (item.takeaway) " (${labels.takeaway})" else ""
            wrapWords(main, cols).forEach { out += PrintLine(it, bold = true, size = Size.TALL) }
            // Volby odsazené pod názvem položky
            for (opt in item.options) {
                // Wrapping at cols - 2 leaves room for the two-space indent, so 42 columns wrap at
                // 40.
                wrapWords("+ $opt", cols - 2)
                    .forEach { out += PrintLine("  $it", bold = true) }
            }
            // Poznámka položky jen tehdy, když neopakuje její volby
            val note = item.note
            // The note is skipped only when its trimmed text equals the options joined by ", ".
            // Options ["a", "b"] hide the note " a, b " but not "a,b".
            if (!note.isNullOrBlank() && note.trim() != item.options.joinToString(", ")) {
                wrapWords("- $note", cols - 2)
                    .forEach { out += PrintLine("  $it", bold = true) }
            }
        }
    }

    // S oddíly stanic se tisknou položky po oddílech, jinak položky lístku
    val sections = p.sections.orEmpty()
    // Sections replace the ticket's own items, so the two lists are never both printed.
    if (sections.isNotEmpty()) {
        for (sec in sections) {
            out += PrintLine("-- ${sec.station.name} --", Align.CENTER, true)
            items(sec.items)
        }
    } else {
        items(t.items)
    }

    // Poznámka k celé objednávce
    t.note?.takeIf { it.isNotBlank() }?.let { note ->
        out += dash
        out += wrapWords("${labels.note}: $note", cols).map { PrintLine(it, bold = true) }
    }

    out += dash
    // Without a heading, the footer uses the kitchen label.
    out += PrintLine("${heading ?: labels.kitchen} - ${pragueDateTime(t.createdAt)}", Align.CENTER)

    // Bez odřezávače vyznačí místo pro utržení
    if (!p.layout.hasCutter) {
        // With 42 columns this gives 21 pairs, exactly 42 characters. An odd width ends one
        // character short.
        out += PrintLine("- ".repeat(cols / 2))
    }
    return out
}
