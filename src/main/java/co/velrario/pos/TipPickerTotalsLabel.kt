/*
 * Builds a label that shows the total r, then its difference from due.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Both r and r - due go through fromMinor, then formatMoney with the same currency.
 */
internal fun tipPickerTotalsLabel(r: Long, currency: String, due: Long): @Composable () -> Unit = {
    Text("${formatMoney(fromMinor(r), currency)} · +${formatMoney(fromMinor(r - due), currency)}")
}
