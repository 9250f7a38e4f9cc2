package co.velrario.pos

import co.velrario.pos.data.velrarioJson
import kotlin.math.roundToInt

/**
 * Pure sale-screen rules (desk kasa düzeni): right-anchored receipt panel,
 * persisted layout prefs, label/quantity/append-highlight formatting,
 * touch-target sizing by the shop's line-size setting.
 *
 * Android-free: sizing, prefs precedence/clamping/round-trip, panel width,
 * drag→% mapping, lane labels, append detection, minimum line height and
 * active-line selection are all plain functions.
 */
object SaleLayout {

    /** Default fraction of the work area the receipt keeps on the right. */
    const val PANEL_PCT = 42
    /** Resizable receipt bounds (drag splitter / numeric input). */
    const val PCT_MIN = 30
    const val PCT_MAX = 60
    /**
     * Lower bound for the default panel width, never more than half the
     * work area.
     */
    const val PANEL_MIN_DP = 360f
    /** Upper bound for the default panel width. */
    const val PANEL_MAX_DP = 720f
    /**
     * Lower bound for a chosen (overridden) panel width, never more than
     * half the work area.
     */
    const val CHOSEN_MIN_DP = 300f

    val LINE_SIZES = listOf("compact", "medium", "large")
    val TEXT_SCALES = listOf(100, 115, 130)
    val DEFAULT_PREFS = SalePrefs()

    /**
     * Receipt panel width for a given scene width: the expressive ratio,
     * bounded by [PANEL_MIN_DP] (or half the width) and [PANEL_MAX_DP].
     */
    fun panelWidth(widthDp: Float, pct: Int = PANEL_PCT): Float {
        val lower = minOf(PANEL_MIN_DP, widthDp / 2f)
        // coerceIn throws when its minimum exceeds its maximum, so the upper bound is never
        // allowed below lower. For example, 1000 dp at 42% gives 420; 600 dp gives lower 300 and
        // 252 is raised to 300.
        return (widthDp * pct / 100f).coerceIn(lower, maxOf(lower, PANEL_MAX_DP))
    }

    /** Cashier receipt rows carry quantity: "2× Ekmek". */
    fun lineLabel(quantity: Int, name: String): String = "$quantity× $name"

    /**
     * Touch-target sizing from the line-size setting:
     * 48 compact / 56 medium / 64 large.
     */
    fun lineMinHeight(lineSize: String): Int = when (lineSize) {
        "large" -> 64
        "medium" -> 56
        else -> 48
    }

    /**
     * Which receipt line stays selected across a cart transition:
     * [selected] survives ONLY if it still names one of [cart]'s keys;
     * otherwise FALLBACK TO THE LAST LINE; empty cart → null.
     */
    fun activeLineKey(cart: List<CartLine>, selected: String?): String? =
        selected?.takeIf { k -> cart.any { it.key == k } } ?: cart.lastOrNull()?.key

    /**
     * Which receipt line was just added or received a quantity increase
     * compared to the previous cart. `null` means no such line (removal,
     * decrement, unchanged quantity) or more than one such line.
     */
    fun addedLineKey(prev: List<CartLine>, next: List<CartLine>): String? {
        // With duplicate keys in prev, associate keeps the last quantity.
        val prevQty = prev.associate { it.key to it.quantity }
        var qualifying: String? = null
        for (line in next) {
            val old = prevQty[line.key]
            // A key absent from prev counts as added; a lower or unchanged quantity never
            // qualifies.
            if (old != null && line.quantity <= old) continue
            // A second growing line makes the result null instead of picking one.
            if (qualifying != null) return null // more than one line grew: ambiguous
            qualifying = line.key
        }
        return qualifying
    }

    /**
     * Effective prefs, LOCAL device wins, SHOP default second, code default
     * last — an invalid settings blob is never applied.
     */
    fun resolve(local: SalePrefs?, shop: SalePrefs?): SalePrefs =
        when {
            local?.valid == true -> local
            // takeIf yields shop only when it is valid, so shop is non-null here.
            shop?.takeIf { it.valid } != null -> shop!!
            else -> DEFAULT_PREFS
        }

    /**
     * Tolerant decode of a persisted prefs blob: null/garbage/invalid →
     * null.
     */
    fun decode(raw: String?): SalePrefs? =
        if (raw == null) null
        else runCatching { velrarioJson.decodeFromString(SalePrefs.serializer(), raw) }
            .getOrNull()
            ?.takeIf { it.valid }

    /**
     * No validity check is made, so an invalid prefs value is written as is.
     */
    fun encode(p: SalePrefs): String = velrarioJson.encodeToString(SalePrefs.serializer(), p)

    /** Width override wins; otherwise the default % (clamped safe too). */
    fun panelWidth(widthDp: Float, prefs: SalePrefs): Float {
        val wp = prefs.panelPct
        return if (wp != null) {
                // The clamp also covers prefs built in code, which skip decode's validity check.
                // For example, 800 dp at 30% gives 240, raised to min(300, 400) = 300.
                val pct = wp.coerceIn(PCT_MIN, PCT_MAX)
                val lower = minOf(CHOSEN_MIN_DP, widthDp / 2f)
                (widthDp * pct / 100f).coerceAtLeast(lower)
            } else panelWidth(widthDp)
    }

    /**
     * Effective % to persist when the user changes the lane: the OVERRIDE
     * when set, else the percentage equivalent of the current default
     * receipt width (width/work-area), clamped to [PCT_MIN]..[PCT_MAX].
     * Pre-measurement (width <= 0) → [PANEL_PCT].
     */
    fun effectivePct(widthDp: Float, prefs: SalePrefs): Int =
        prefs.panelPct ?: if (widthDp <= 0f) PANEL_PCT
        else (panelWidth(widthDp) / widthDp * 100f).roundToInt().coerceIn(PCT_MIN, PCT_MAX)

    /**
     * Pointer x (px from the work area LEFT) → receipt width %: the receipt
     * owns what is to the pointer's RIGHT, so dragging left WIDENS it.
     * The result is clamped to [PCT_MIN]..[PCT_MAX].
     */
    fun pctFromDrag(pointerX: Float, widthPx: Float): Int {
        // Before layout the width is zero, and dividing by it would give a non-finite pct.
        if (widthPx <= 0f) return PANEL_PCT
        // For example, width 1000 with the pointer at 700 gives 30%; the pointer at 100 gives 90,
        // clamped to 60.
        val pct = ((widthPx - pointerX) / widthPx * 100f)
        return pct.roundToInt().coerceIn(PCT_MIN, PCT_MAX)
    }
}
