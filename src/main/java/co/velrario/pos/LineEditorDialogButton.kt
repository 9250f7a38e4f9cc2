/*
 * A save button that reads the editor's shared states only when pressed and passes their current
 * values to the view model.
 */
package co.velrario.pos

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

/** Saves the edited note, takeaway flag and quantity to the line, then closes. */
@Composable
private fun LineEditorDialogButton(
    vm: PosViewModel, line: CartLine,
    note: MutableState<String>, takeaway: MutableState<Boolean>, qty: MutableState<Int>,
    onClose: () -> Unit,
) {
    // Keyed on the state holders rather than their values, so typing does not rebuild the handler,
    // yet a click still sees the latest input.
    val onClick = remember(vm, line, note, takeaway, qty, onClose) {
        {
            vm.editLine(line.key, note.value, takeaway.value, qty.value)
            onClose()
        }
    }
    Button(onClick = onClick) { Text(stringResource(R.string.btn_save)) }
}
