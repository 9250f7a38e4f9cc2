package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Button content showing the quick cash amount q in the sheet's currency. */
internal class ChargeSheetPaidAmount(private val q: Long, private val currency: String) : @Composable (RowScope) -> Unit {
@Composable
override fun invoke(rowScope: RowScope) {
    // q is in minor units and is converted back with fromMinor before formatting.
    Text(formatMoney(fromMinor(q), currency))
}
}
