package co.velrario.pos

import co.velrario.pos.data.PayMethod

/** In-progress state for an open bill's charge. */
data class ChargeState(
    val resumedAmount: String? = null,
    val method: PayMethod? = null,
    val cashGiven: String = "",
    val teya: TeyaRun? = null,
    val busy: Boolean = false,
    val error: String? = null,
    val keepChange: Boolean = false,
    // split into N equal shares; paidShares = how many have been settled
    val split: Int = 1,
    val paidShares: Int = 0,
    val evenCustom: Boolean = false,
    val customAmount: String = "",
    val paidAmounts: List<Long> = emptyList(),
    val info: String? = null,
    val tipPick: String? = null,
    val tipCustom: String = "",
    val byItems: Boolean = false,
    val itemPicks: Map<String, Int> = emptyMap(),
    val splitKey: String = "",
) {
    // item split wins over an even split; otherwise the full amount
    val tab: SplitTab get() = when {
        // Checked first, so a leftover split count above 1 is ignored while byItems is set.
        byItems -> SplitTab.ITEM
        // A split of 1 or less, including 0 or a negative value, is no even split and falls
        // through to FULL.
        split > 1 -> SplitTab.EVEN
        else -> SplitTab.FULL
    }
}
