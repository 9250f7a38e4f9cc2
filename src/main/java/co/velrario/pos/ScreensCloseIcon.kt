/*
 * Draws the outlined close icon, using the tr-wrapped string as its content description for
 * accessibility services.
 */
package co.velrario.pos

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun ScreensCloseIcon() {
    Icon(Icons.Outlined.Close, tr("Huỷ chọn bàn"))
}
