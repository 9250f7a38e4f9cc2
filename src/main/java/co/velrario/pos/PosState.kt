package co.velrario.pos

import co.velrario.pos.data.CashMovementDto
import co.velrario.pos.data.CashSessionDto
import co.velrario.pos.data.CashSessionPreviewDto
import co.velrario.pos.data.CustomerDto
import co.velrario.pos.data.DiscountDto
import co.velrario.pos.data.MeDto
import co.velrario.pos.data.MenuCategoryDto
import co.velrario.pos.data.MenuComboDto
import co.velrario.pos.data.MenuDto
import co.velrario.pos.data.MenuProductDto
import co.velrario.pos.data.NotificationDto
import co.velrario.pos.data.OrderDetailDto
import co.velrario.pos.data.OrderDiscountInput
import co.velrario.pos.data.OrderListItemDto
import co.velrario.pos.data.OrderQuoteDto
import co.velrario.pos.data.PayMethod
import co.velrario.pos.data.ReservationDto
import co.velrario.pos.data.ShiftChecksDto
import co.velrario.pos.data.TableDto
import co.velrario.pos.data.BrirovioPosConfigDto
import co.velrario.pos.data.TeamMemberDto
import co.velrario.pos.data.TeyaConnectStartDto
import co.velrario.pos.data.TeyaPosConfigDto
import co.velrario.pos.data.TeyaStatusDto
import co.velrario.pos.data.TeyaStoreDto
import co.velrario.pos.data.TeyaTerminalDto
import co.velrario.pos.data.ZReportDto

/**
 * One immutable snapshot of the whole POS. Everything the user sees is derived
 * from this.
 */
data class PosState(
    val screen: Screen = Screen.Login,
    val tab: Tab = Tab.NewOrder,
    val busy: Boolean = false,
    val error: String? = null,

    val me: MeDto? = null,
    val menu: MenuDto? = null,
    /** The newest released app, for the "update available" nudge. */
    val latestApp: LatestApp? = null,

    // ── new-order composition ──
    val categoryId: String? = null,
    /** The subcategory opened from the grid. When set it overrides [categoryId]
     *  as the product filter. */
    val subCategoryId: String? = null,
    val cart: List<CartLine> = emptyList(),
    /** The cart line currently selected, by [CartLine.id]. */
    val selectedLine: String? = null,
    val salePrefsLocal: SalePrefs? = null,
    val salePrefsShop: SalePrefs? = null,
    val customizing: Boolean = false,
    val salePrefsDraft: SalePrefs? = null,
    /** Visible validation for the Customize action. */
    val customizeError: String? = null,
    val orderType: OrderType = OrderType.DINE_IN,
    /** Server price for the current cart. */
    val quote: OrderQuoteDto? = null,
    val quoting: Boolean = false,
    /** The product whose modifier sheet is open, if any. */
    val picking: MenuProductDto? = null,

    // ── charge ──
    val charge: ChargeState? = null,
    /** The receipt state once paid. */
    val done: DoneState? = null,

    // ── shift ──
    val shift: CashSessionDto? = null,
    val shiftLoaded: Boolean = false,

    // ── terminals ──
    val teya: TeyaPosConfigDto? = null,
    val brirovio: BrirovioPosConfigDto? = null,

    // ── this device ──
    val autoPrint: Boolean = true,
    val printerReady: Boolean = false,
    val printHost: Boolean = false,
    /** The current host-printer link status; null until known. */
    val printHostStatus: PrintHostStatus? = null,
    val printHostDeviceId: String? = null,
    val printHostDeviceName: String? = null,
    /** Kitchen printers for this location; null until loaded. */
    val kitchenPrinters: List<SetupPrinterDto>? = null,
    /** The printer-discovery scan state. */
    val printerScan: PrinterScan = PrinterScan(),
    /** The document locale code for locally printed documents; null when none was chosen. */
    val documentLocale: String? = null,

    // ── orders & tables ──
    /** The existing order the next sale bills to. */
    val target: OrderDetailDto? = null,
    /** A table picked to seat a new order at. */
    val tableFor: TableDto? = null,
    val orders: List<OrderListItemDto> = emptyList(),
    val ordersLoading: Boolean = false,
    val tables: List<TableDto> = emptyList(),
    val tablesLoading: Boolean = false,
    /** Live move-table flow. */
    val tableMove: TableMoveStart? = null,
    val tablesInfo: String? = null,
    val detail: OrderDetailDto? = null,
    /** Manual discount override; null means none is sent. */
    val discount: OrderDiscountInput? = null,
    /** What the manual discount pill reads. */
    val discountLabel: String? = null,
    val noAutoDiscount: Boolean = false,
    /** Active discounts. */
    val discounts: List<DiscountDto> = emptyList(),
    val askManagerPin: Boolean = false,
    val managerPinFor: String? = null,
    val refund: RefundDraft? = null,
    /** Inline notice, shown non-blocking. */
    val notice: String? = null,
    /** Whether online ordering is paused. */
    val onlinePaused: Boolean = false,
    val history: OrderHistory = OrderHistory(),
    val notifications: List<NotificationDto> = emptyList(),
    /** Today's upcoming reservations. */
    val arrivals: List<ReservationDto> = emptyList(),

    // ── note & tip ──
    /** The note for the order being placed. */
    val orderNote: String = "",
    val tipsEnabled: Boolean = false,
    /** Tip presets in percent. */
    val tipPresets: List<Int> = listOf(5, 10, 15),
    /** The customer attached to the order being placed. */
    val customer: CustomerDto? = null,
    /** The customer directory shown in the picker. */
    val customers: List<CustomerDto> = emptyList(),
    /** Delivery order-form inputs. */
    val delivery: DeliveryForm = DeliveryForm(),
    /** The combo picked for configuration, or null. */
    val pickingCombo: MenuComboDto? = null,
    val branchAddress: String? = null,

    // ── Teya connection ──
    val teyaStatus: TeyaStatusDto? = null,
    val teyaStatusError: String? = null,
    /** An in-flight terminal pairing; null outside the flow. */
    val teyaConnect: TeyaConnectStartDto? = null,
    val teyaStores: List<TeyaStoreDto> = emptyList(),
    val teyaTerminals: List<TeyaTerminalDto> = emptyList(),

    // ── shift accounting ──
    val shiftPreview: CashSessionPreviewDto? = null,
    val cashMovements: List<CashMovementDto> = emptyList(),
    val shiftChecks: ShiftChecksDto? = null,
    /** The last loaded Z report; null until one is fetched. */
    val lastZ: ZReportDto? = null,
    val team: List<TeamMemberDto> = emptyList(),
    val branchId: String? = null,
    val counterBranchId: String? = null,
    /** Require a table before a DINE_IN order. */
    val requireDineInTable: Boolean = false,
    val backTab: Tab? = null,
    val exitArmed: Boolean = false,
    /** Product search text; null when search is closed. */
    val search: String? = null,
) {
    // The prompt waits until the shift has loaded, so a pending fetch never looks like "no shift".
    // It appears only on the ordering and table tabs.
    val needsShift: Boolean get() = shiftLoaded && shift == null && (tab == Tab.NewOrder || tab == Tab.Tables)

    // This is false only on NewOrder with an empty cart and no search, move, target or table. Each
    // of those is something back can undo first.
    val canGoBack: Boolean
        get() = search != null || tableMove != null || tab != Tab.NewOrder || target != null || tableFor != null || cart.isNotEmpty()

    /** DINE_IN needs a table when required and no order or table is chosen yet. */
    val needsTable: Boolean
        get() = requireDineInTable && target == null && tableFor == null && orderType == OrderType.DINE_IN

    /**
     * The grid the operator sees. A non-blank [search] matches across the whole
     * catalogue; otherwise products are filtered by the chosen category, ordered
     * by their category's position.
     */
    val visibleProducts: List<MenuProductDto>
        get() {
            val q = search?.takeIf { it.isNotBlank() }
            val combos = menu?.combos.orEmpty().map { it.asProduct() }
            // "__combos__" is a sentinel category that shows only combos. A non-blank search
            // overrides it.
            if (q == null && categoryId == "__combos__") return combos
            // Sold-out products stay in the grid even when their status is not PUBLISHED.
            val published = menu?.products.orEmpty().filter { it.status == "PUBLISHED" || it.soldOut }
            if (q != null) {
                // Search ignores the category filter and lists matching products before matching
                // combos.
                return published.filter { it.matches(q) } + combos.filter { it.matches(q) }
            }
            if (categoryId == null) return published + combos
            val cats = menu?.categories.orEmpty()
            // An open subcategory wins over the category family. The family's list order becomes
            // the sort rank, and products outside it, including combos, are dropped.
            val wanted = subCategoryId?.let { listOf(it) } ?: categoryFamily(cats, categoryId)
            // Example: a family [A, B] gives A→0 and B→1, so A's products come first. sortedBy is
            // stable, so menu order is kept within each category.
            val rank = wanted.withIndex().associate { it.value to it.index }
            return published.filter { it.categoryId in rank }.sortedBy { rank[it.categoryId] }
        }

    /** The child categories of the active category; empty for combos or while searching. */
    val subCategories: List<MenuCategoryDto>
        get() {
            val cats = menu?.categories.orEmpty()
            return if (categoryId == null || categoryId == "__combos__" || search != null) {
                emptyList()
            } else {
                childCategories(cats, categoryId)
            }
        }

    /**
     * Grid headings: productId → subcategory name, placed at the first visible
     * product of each subcategory. Empty while narrowed into a subcategory.
     */
    val subHeadings: Map<String, String>
        get() {
            val sections = subCategories
            // Headings are skipped when there are no subcategories or when already narrowed into
            // one.
            if (sections.isEmpty() || subCategoryId != null) return emptyMap()
            val names = sections.associate { it.id to it.name }
            val out = LinkedHashMap<String, String>()
            val seen = HashSet<String>()
            for (p in visibleProducts) {
                // Products sitting directly in the parent category have no subcategory name and
                // get no heading.
                val cid = p.categoryId ?: continue
                val name = names[cid] ?: continue
                // seen.add returns false for a repeat, so only the first product of each
                // subcategory gets a heading. This relies on visibleProducts keeping each
                // category's products together, which the rank sort does.
                if (!seen.add(cid)) continue // one heading per category
                out[p.id] = name
            }
            return out
        }

    val currency: String get() = menu?.currency.orEmpty()

    val teyaOn: Boolean get() = teya?.enabled == true

    /** Brirovio is used only when Teya is off, the device supports it and the store enabled it. */
    val brirovioOn: Boolean get() = !teyaOn && brirovioSupported && brirovio?.enabled == true

    /** The amount due now in minor units for [method]; null when it can't be determined. */
    fun dueMinor(method: PayMethod): Long? {
        // A resumed payment is due exactly as stored.
        charge?.resumedAmount?.let { return toMinor(it) }
        val c = charge
        // A by-items split sums each target line's share for its picked quantity. Lines with no
        // pick count as 0. Without a target, this falls through to the owed-based path.
        if (c != null && c.byItems) {
            target?.let { t ->
                val picked = t.items.sumOf { li -> itemShareMinor(li, c.itemPicks[li.id] ?: 0) }
                return if (method == PayMethod.CASH) cashDueMinor(picked, currency) else picked
            }
        }

        val owed = owedMinor ?: return null
        // With no charge open, the whole amount is one share.
        val remaining = if (c != null) c.split - c.paidShares else 1
        // Splitting applies only while more than one share is unpaid. The last share always
        // charges the whole remaining amount, so any remainder from uneven division lands there.
        val share = if (c != null && c.split > 1 && remaining > 1) {
            if (c.evenCustom) {
                val custom = c.customAmount.takeIf { it.isNotBlank() } ?: return null
                // A custom share must parse and fall within 1..owed. Blank, unparsable, zero or
                // over-owed input yields null rather than a partial amount.
                toMinor(custom)?.takeIf { it in 1..owed } ?: return null
            } else {
                // Every even share but the last is the first element of evenShares over the unpaid
                // share count.
                evenShares(owed, remaining, currency).first()
            }
        } else {
            owed
        }
        // Only cash goes through cashDueMinor; other methods are charged the exact share.
        if (method != PayMethod.CASH) return share
        return cashDueMinor(share, currency)
    }

    /** The total owed: the target order's due amount, else the quote total. */
    val owedMinor: Long?
        get() {
            // An existing target order's due amount takes precedence over any quote for the cart.
            target?.let { return it.dueMinor }
            // This is null when there is no quote yet or its total cannot be converted.
            return quote?.total?.let { toMinor(it) }
        }

    /** True when a custom split amount exceeds the amount owed. */
    val customOver: Boolean
        get() {
            val c = charge ?: return false
            // This mirrors the custom-share conditions in dueMinor, so it flags only when that
            // path is active. It separates an over-owed entry from a blank or unparsable one, both
            // of which make dueMinor null.
            if (!c.evenCustom || c.split - c.paidShares <= 1) return false
            val custom = c.customAmount.takeIf { it.isNotBlank() }?.let { toMinor(it) } ?: return false
            val owed = owedMinor ?: return false
            return custom > owed
        }
}
