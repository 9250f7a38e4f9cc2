/*
 * Draws two bottom bars for messages as rounded, elevated surfaces. One uses error colours and has
 * a close button; the other uses inverse colours and shows text only.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Bottom bar with an error message; it stays until dismissed. */
@Composable
fun ErrorBar(text: String, onDismiss: () -> Unit, modifier: Modifier = Modifier) {
    // The outer padding keeps the bar off the screen edges, and shadowElevation lifts it over the
    // content beneath.
    Surface(modifier.fillMaxWidth().padding(12.dp), RoundedCornerShape(12.dp),
        MaterialTheme.colorScheme.errorContainer, MaterialTheme.colorScheme.onErrorContainer, shadowElevation = 4.dp) {
        Row(Modifier.padding(start = 16.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets a long message wrap while the close button keeps its place at the
            // end.
            Text(text, Modifier.weight(1f).padding(vertical = 12.dp))
            TextButton(onClick = onDismiss) { Text(tr("Đóng")) }
        }
    }
}

/** Bottom bar with a short notice; the view model clears it after a few seconds. */
@Composable
fun NoticeBar(text: String, modifier: Modifier = Modifier) {
    // There is no dismiss control here, so the bar shows for as long as the caller keeps composing
    // it.
    Surface(modifier.fillMaxWidth().padding(12.dp), RoundedCornerShape(12.dp),
        MaterialTheme.colorScheme.inverseSurface, MaterialTheme.colorScheme.inverseOnSurface, shadowElevation = 4.dp) {
        Text(text, Modifier.padding(16.dp))
    }
}
