/*
 * Label for the note field whose text depends on the form's current reason.
 */
package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AskSheetNoteLabel(
    private val form: MutableState<WithdrawForm>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only the exact, case-sensitive reason string OTHER switches to the alternate label.
        Text(if (form.value.reason == "OTHER") tr("Ghi chú (bắt buộc)") else tr("Ghi chú"))
    }
}
