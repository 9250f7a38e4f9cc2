/*
 * Label that shows the tr result for "Online tạm dừng" in the theme's labelMedium style, with 10dp
 * horizontal and 4dp vertical padding around the text.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * It has no RowScope receiver, unlike the button texts, so it fits any plain composable slot.
 */
internal val OnlineSuspendedLabel: @Composable () -> Unit = {
    val string = tr("Online tạm dừng")
    val style = MaterialTheme.typography.labelMedium
    Text(string, modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp), style = style)
}
