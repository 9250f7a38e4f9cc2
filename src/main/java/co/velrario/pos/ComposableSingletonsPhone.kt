/*
 * Renders the phone-number error string in a Text after passing it through tr.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val InvalidPhoneNumberText: @Composable () -> Unit = {
    Text(tr("Số điện thoại chưa đúng"))
}
