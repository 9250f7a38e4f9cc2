/*
 * Shows a product code as small bold labelSmall text in the theme's onSecondaryContainer colour.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun ProductCode(code: String){
    // Padding is 6 dp across but only 1 dp vertically, so the label stays close to its text
    // height.
    Text(
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 1.dp),
        text = code,
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall
    )
}
