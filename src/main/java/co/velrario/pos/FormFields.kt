/*
 * Provides small building blocks for forms: a divider, a bold label, a decimal-keypad text field
 * and a generic dropdown. The dropdown keeps its open flag inside the widget, and the caller owns
 * only the selection.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType

/** Small form widgets used inside a [FormSheet]: divider, field label, amount field and dropdown. */
@Composable
internal fun Div() = HorizontalDivider()

/**
 * SemiBold weight is the only styling set here; size and colour come from the current text style.
 */
@Composable
internal fun FieldLabel(text: String) = Text(text, fontWeight = FontWeight.SemiBold)

/** Single-line field with the decimal keypad; the placeholder shows while it is empty. */
@Composable
internal fun NumberField(value: String, onChange: (String) -> Unit, placeholder: String) {
    // The decimal keypad only changes the keyboard. Nothing filters the text, so any input reaches
    // onChange.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        placeholder = { Text(placeholder) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = Modifier.fillMaxWidth(),
    )
}

/** A button showing the selected option's label; tapping it lists the options to pick from. */
@Composable
internal fun <T> Dropdown(
    options: List<T>,
    selected: T?,
    label: (T) -> String,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
) {
    var open by remember { mutableStateOf(false) }
    Box(modifier) {
        OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) {
            // With no selection, the button shows an empty label beside the arrow.
            Text(selected?.let(label) ?: "", Modifier.weight(1f))
            Icon(Icons.Filled.ArrowDropDown, null)
        }
        // Dismissing closes the menu without calling onSelect. Picking an option calls onSelect
        // first and then closes the menu.
        DropdownMenu(open, { open = false }) {
            options.forEach { o ->
                DropdownMenuItem(text = { Text(label(o)) }, onClick = { onSelect(o); open = false })
            }
        }
    }
}
