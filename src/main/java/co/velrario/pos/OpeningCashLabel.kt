/*
 * Slot content that shows a fixed string, run through tr, in Material Text.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val OpeningCashLabel: @Composable () -> Unit = { Text(tr("Tiền đầu ca")) }
