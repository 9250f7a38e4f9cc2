/*
 * Chip label that shows a withdrawal reason through reasonLabel instead of as its raw string.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class AskSheetReasonLabel(
    private val reason: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(reasonLabel(reason))
    }
}
