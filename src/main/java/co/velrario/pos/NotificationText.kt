/*
 * Turns a stored notification into a localized title and message. notificationText picks a
 * template pair by the notification's i18n key and the requested language. It then flattens the
 * JSON params to strings, formats money and time values, and builds the optional note and error
 * suffixes. Finally, fill resolves plural blocks and placeholders. Whenever the key, the language
 * or a placeholder value is missing, the stored text is used instead. NOTIF_COPY and the two
 * regexes are read-only module-level state shared by every call.
 */
package co.velrario.pos

import co.velrario.pos.data.NotificationDto
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** A notification's title and message template in one language. */
private data class NotifCopy(val title: String, val message: String)

/**
 * Keyed first by i18n key, then by language; each shown key has VI, CS and EN entries. The {note}
 * and {error} placeholders receive a ready-made suffix that already includes its leading
 * separator, so templates place them straight after the text with no space.
 */
private val NOTIF_COPY: Map<String, Map<Lang, NotifCopy>> = mapOf(
    "cwRequested" to mapOf(
        Lang.VI to NotifCopy("Lệnh rút tiền chờ duyệt", "{who} xin rút {amount} từ {machine}"),
        Lang.CS to NotifCopy("Výběr hotovosti čeká na schválení", "{who} žádá o výběr {amount} z automatu {machine}"),
        Lang.EN to NotifCopy("Cash withdrawal waiting for approval", "{who} asks to take {amount} out of {machine}"),
    ),
    "cwPinAlert" to mapOf(
        Lang.VI to NotifCopy("Nhập sai mã tại máy tiền", "{machine}: sai mã {attempts} lần với lệnh rút {amount}"),
        Lang.CS to NotifCopy("Špatné kódy u pokladního automatu", "{machine}: {attempts}× špatný kód u výběru {amount}"),
        Lang.EN to NotifCopy("Wrong codes at a cash machine", "{machine}: {attempts} wrong codes on a {amount} withdrawal"),
    ),
    "cwLocked" to mapOf(
        Lang.VI to NotifCopy("Lệnh rút tự huỷ vì nhập sai mã", "{machine}: sai mã {attempts} lần, lệnh rút {amount} đã bị huỷ"),
        Lang.CS to NotifCopy("Výběr zrušen kvůli špatným kódům", "{machine}: {attempts}× špatný kód, výběr {amount} byl zrušen"),
        Lang.EN to NotifCopy("Withdrawal voided after wrong codes", "{machine}: {attempts} wrong codes, the {amount} withdrawal was cancelled"),
    ),
    "cwPartial" to mapOf(
        Lang.VI to NotifCopy("Máy trả thiếu tiền", "{machine}: lệnh {amount}, máy chỉ trả {dispensed}{error}"),
        Lang.CS to NotifCopy("Automat vyplatil méně", "{machine}: požadováno {amount}, vyplaceno {dispensed}{error}"),
        Lang.EN to NotifCopy("Cash machine paid out less", "{machine}: asked {amount}, paid {dispensed}{error}"),
    ),
    "cwFailed" to mapOf(
        Lang.VI to NotifCopy("Máy không trả được tiền", "{machine}: lệnh {amount}, máy trả {dispensed}{error}"),
        Lang.CS to NotifCopy("Automat nic nevyplatil", "{machine}: požadováno {amount}, vyplaceno {dispensed}{error}"),
        Lang.EN to NotifCopy("Cash machine paid out nothing", "{machine}: asked {amount}, paid {dispensed}{error}"),
    ),
    "cwDisputed" to mapOf(
        Lang.VI to NotifCopy("Người nhận báo thiếu tiền", "{machine}: lệnh rút {amount} bị báo thiếu{note}"),
        Lang.CS to NotifCopy("Příjemce hlásí schodek", "{machine}: výběr {amount} rozporován{note}"),
        Lang.EN to NotifCopy("Collector reports a cash shortfall", "{machine}: withdrawal of {amount} disputed{note}"),
    ),
    "cwCashboxRemoved" to mapOf(
        Lang.VI to NotifCopy("Hộp két bị rút khỏi máy", "{machine}: hộp két bị rút ra lúc {time}"),
        Lang.CS to NotifCopy("Pokladna vyjmuta z automatu", "{machine}: pokladna byla vyjmuta {time}"),
        Lang.EN to NotifCopy("Cashbox removed from a cash machine", "{machine}: the cashbox was taken out at {time}"),
    ),
    "cwCashboxRemovedAmount" to mapOf(
        Lang.VI to NotifCopy("Hộp két bị rút — cần xác nhận", "{machine}: hộp két bị rút lúc {time}, trong hộp có {amount}. Xác nhận số tiền đã lấy trong Máy tiền."),
        Lang.CS to NotifCopy("Pokladna vyjmuta — potvrďte odběr", "{machine}: pokladna vyjmuta {time}, obsahovala {amount}. Potvrďte odebranou částku v Automatech."),
        Lang.EN to NotifCopy("Cashbox removed — confirm what was taken", "{machine}: the cashbox was taken out at {time} holding {amount}. Confirm what was taken in Cash machines."),
    ),
    "callWaiter" to mapOf(
        Lang.VI to NotifCopy("Khách gọi phục vụ", "Bàn {table} đang gọi phục vụ{note}"),
        Lang.CS to NotifCopy("Host volá obsluhu", "Stůl {table} volá obsluhu{note}"),
        Lang.EN to NotifCopy("Waiter requested", "Table {table} is asking for a waiter{note}"),
    ),
    "requestBill" to mapOf(
        Lang.VI to NotifCopy("Khách xin thanh toán", "Bàn {table} xin thanh toán{note}"),
        Lang.CS to NotifCopy("Host chce platit", "Stůl {table} žádá o účet{note}"),
        Lang.EN to NotifCopy("Bill requested", "Table {table} requested the bill{note}"),
    ),
    "cwShortfall" to mapOf(
        Lang.VI to NotifCopy("Người nhận báo thiếu tiền", "{machine}: lệnh {amount}, máy báo trả {dispensed}, người nhận báo {received}{note}"),
        Lang.CS to NotifCopy("Příjemce hlásí schodek", "{machine}: požadováno {amount}, automat hlásí {dispensed}, příjemce {received}{note}"),
        Lang.EN to NotifCopy("Collector reports a cash shortfall", "{machine}: asked {amount}, machine reports {dispensed}, collector says {received}{note}"),
    ),
    "newReservation" to mapOf(
        Lang.VI to NotifCopy("Đặt bàn trực tuyến mới", "{name} · {party} khách · {time}"),
        Lang.CS to NotifCopy("Nová online rezervace", "{name} · {party} os. · {time}"),
        Lang.EN to NotifCopy("New online reservation", "{name} · party of {party} · {time}"),
    ),
    "cmCashboxFull" to mapOf(
        Lang.VI to NotifCopy("Két sắp đầy", "{machine}: hộp két có {notes} tờ ({percent} % của {capacity}) — cần rút sớm"),
        Lang.CS to NotifCopy("Kasa automatu téměř plná", "{machine}: v kase je {notes} bankovek ({percent} % z {capacity}) — brzy ji vyberte"),
        Lang.EN to NotifCopy("Cashbox nearly full", "{machine}: {notes} notes in the cashbox ({percent} % of {capacity}) — empty it soon"),
    ),
    "cmCoinsLow" to mapOf(
        Lang.VI to NotifCopy("Két sắp hết xu", "{machine}: còn {total} CZK tiền xu{emptyCount, plural, =0 {} other {, hết đồng {empty}}}{lowCount, plural, =0 {} other {, sắp hết đồng {lowDenoms}}}"),
        Lang.CS to NotifCopy("V automatu dochází mince", "{machine}: zbývá {total} Kč v mincích{emptyCount, plural, =0 {} other {, došly mince {empty}}}{lowCount, plural, =0 {} other {, docházejí mince {lowDenoms}}}"),
        Lang.EN to NotifCopy("Coins running low", "{machine}: {total} CZK in coins left{emptyCount, plural, =0 {} other {, out of {empty} coins}}{lowCount, plural, =0 {} other {, running out of {lowDenoms} coins}}"),
    ),
    "cmOffline" to mapOf(
        Lang.VI to NotifCopy("Két mất kết nối", "{machine}: không có tín hiệu {minutes} phút"),
        Lang.CS to NotifCopy("Pokladní automat je offline", "{machine}: bez signálu {minutes} min"),
        Lang.EN to NotifCopy("Cash machine offline", "{machine}: no signal for {minutes} min"),
    ),
    "cmError" to mapOf(
        Lang.VI to NotifCopy("Két báo lỗi", "{machine}: {codes}"),
        Lang.CS to NotifCopy("Pokladní automat hlásí chybu", "{machine}: {codes}"),
        Lang.EN to NotifCopy("Cash machine reports an error", "{machine}: {codes}"),
    ),
    "printBacklog" to mapOf(
        Lang.VI to NotifCopy("Phiếu bếp không in được", "{count} phiếu đang chờ in — kiểm tra máy in và app Tillora"),
        Lang.CS to NotifCopy("Kuchyňské bony se netisknou", "{count} bonů čeká na tisk — zkontrolujte tiskárnu a aplikaci Tillora"),
        Lang.EN to NotifCopy("Kitchen tickets are not printing", "{count} ticket(s) waiting to print — check the printer and the Tillora app"),
    ),
)

// Params carrying a money amount.
private val MONEY_PARAMS = setOf("amount", "dispensed", "received")

/**
 * Matches only the exact form "{param, plural, =0 {} other {...}}". Group 1 is the count param and
 * group 2 is the other-branch text, which may contain simple {name} placeholders but no deeper
 * nesting.
 */
private val PLURAL = Regex("""\{(\w+), plural, =0 \{\} other \{([^{}]*(?:\{\w+\}[^{}]*)*)\}\}""")
/**
 * Accepts only word characters inside the braces, so the empty "{}" and the plural syntax are
 * never treated as placeholders.
 */
private val PLACEHOLDER = Regex("""\{(\w+)\}""")

// Null when a placeholder has no value.
private fun fill(template: String, values: Map<String, String>): String? {
    // Plural blocks are resolved first, so the placeholders inside a dropped branch are never
    // required. Only the exact string "0" drops the block; any other value, including a missing
    // one, keeps the branch. For example, emptyCount "0" and lowCount "2" leave just ", running
    // out of {lowDenoms} coins".
    val s = PLURAL.replace(template) { m ->
        if (values[m.groupValues[1]] == "0") "" else m.groupValues[2]
    }
    // All or nothing: a single unfilled placeholder returns null so the caller can fall back,
    // rather than showing raw braces. This check also keeps getValue below from throwing.
    if (PLACEHOLDER.findAll(s).any { it.groupValues[1] !in values }) return null
    // A single pass over the template, so a value that itself contains "{x}" is inserted literally
    // and not expanded again.
    return PLACEHOLDER.replace(s) { values.getValue(it.groupValues[1]) }
}

/**
 * Localized [title, message] for a notification. Falls back to the stored
 * title and message when there is no i18n data or the key or language is
 * unknown, and to the stored message when a placeholder has no value.
 */
fun notificationText(n: NotificationDto, lang: Lang = I18n.lang): Pair<String, String> {
    // With no i18n block there is nothing to localize, so the stored title and message are
    // returned unchanged.
    val i18n = n.i18n ?: return n.title to n.message
    // Falls back when the key is unknown or has no entry for this language.
    val copy = NOTIF_COPY[i18n.key]?.get(lang) ?: return n.title to n.message
    // Keeps only JSON primitives with non-null content, so numbers become their literal text (3
    // becomes "3"), which the plural check compares against "0". Objects, arrays and JSON null are
    // dropped, so any placeholder that needs them makes fill return null.
    val raw = i18n.params
        .mapNotNull { (k, v) -> (v as? JsonPrimitive)?.contentOrNull?.let { k to it } }
        .toMap()
    // Params named in MONEY_PARAMS are always formatted as CZK, whatever the language. The map is
    // mutable because the lines below override or add entries.
    val values = raw.mapValues { (k, v) -> if (k in MONEY_PARAMS) formatMoney(v, "CZK") else v }.toMutableMap()
    // A non-empty time is replaced with its Prague date-time form. An empty time stays empty and
    // is still counted as present.
    raw["time"]?.takeIf { it.isNotEmpty() }?.let { values["time"] = pragueDateTime(it) }
    // The note is always set, and is empty when it is absent, so {note} can never trigger the
    // fallback. For example, the note "no change" becomes ` — "no change"`.
    values["note"] = raw["note"]?.takeIf { it.isNotEmpty() }?.let { " — \"$it\"" }.orEmpty()
    // Same rule as the note: the error "jam" becomes " (jam)", and a missing error becomes the
    // empty string.
    values["error"] = raw["error"]?.takeIf { it.isNotEmpty() }?.let { " ($it)" }.orEmpty()
    // The title always comes from the template, so a fallback on the message can pair a localized
    // title with the stored message.
    return copy.title to (fill(copy.message, values) ?: n.message)
}
