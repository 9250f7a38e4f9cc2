/*
 * Builds a tip option label that pairs the percentage with its added amount.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The add amount goes through fromMinor before formatMoney.
 */
internal fun tipPickerPercentLabel(pct: Int, add: Long, currency: String): @Composable () -> Unit = {
    Text("$pct % · +${formatMoney(fromMinor(add), currency)}")
}
