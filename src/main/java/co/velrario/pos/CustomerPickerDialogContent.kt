/*
 * Lets the cashier attach a customer to the cart, either by searching and tapping a result or by
 * filling in a new-customer form. CustomerPickerDialog owns every piece of dialog state as
 * remembered MutableStates and passes them into CustomerPickerDialogContent, so typed values
 * survive switching between the search and add views. A query change asks the view model to
 * search, and the list draws whatever state.customers holds, so results come back through PosState
 * rather than through a return value. Saving checks the phone locally first, then hands off to
 * createCustomer, whose callback either closes the dialog or shows the message it returns.
 */
package co.velrario.pos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Only draws and edits the hoisted state; the adding flag picks the add form or the search view.
 */
@Composable
internal fun CustomerPickerDialogContent(
    state: PosState,
    vm: PosViewModel,
    adding: MutableState<Boolean>,
    name: MutableState<String>,
    error: MutableState<String?>,
    phone: MutableState<String>,
    email: MutableState<String>,
    q: MutableState<String>,
    onClose: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (adding.value) {
            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it.take(120); error.value = null },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text(tr("Tên khách")) },
            )
            // The phone is only checked when Save is pressed, via phoneValid in the confirm
            // button.
            PhoneField(
                value = phone.value,
                onChange = { phone.value = it },
                label = tr("Số điện thoại"),
            )
            OutlinedTextField(
                value = email.value,
                onValueChange = { email.value = it.take(120) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text(tr("Gmail")) },
                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                    keyboardType = androidx.compose.ui.text.input.KeyboardType.Email,
                ),
            )
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        } else {
            OutlinedTextField(
                value = q.value,
                onValueChange = { q.value = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = { Text(tr("Tên / SĐT / Gmail")) },
            )
            LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                // Rows are keyed by customer id so each row keeps its identity as search results
                // replace the list.
                items(state.customers, key = { it.id }) { c ->
                    ListItem(
                        headlineContent = { Text(c.name) },
                        supportingContent = { Text(listOfNotNull(c.phone, c.email).filter { it.isNotBlank() }.joinToString(" · ")) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The customer is set on the view model before the dialog closes.
                                vm.setCustomer(c)
                                onClose()
                            },
                    )
                }
            }
            // Shown whenever the current list is empty, including while the first search is still
            // pending.
            if (state.customers.isEmpty()) {
                Text(tr("Không tìm thấy khách"), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** The cart's customer picker: search and attach, or add a customer (a phone must fit its country). */
@Composable
internal fun CustomerPickerDialog(state: PosState, vm: PosViewModel, onClose: () -> Unit) {
    val adding = remember { mutableStateOf(false) }
    val name = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val phone = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val q = remember { mutableStateOf("") }
    // Keyed on the query, so each change cancels the running search and starts a new one; it also
    // runs once with "" on first composition.
    LaunchedEffect(q.value) { vm.searchCustomers(q.value) }
    FormSheet(
        onDismiss = onClose,
        title = { Text(tr(if (adding.value) "Khách mới" else "Chọn khách")) },
        content = { CustomerPickerDialogContent(state, vm, adding, name, error, phone, email, q, onClose) },
        confirm = {
            if (adding.value) {
                // Disabled while the name is blank or the view model is busy; the phone rule runs
                // at click time.
                Button(enabled = name.value.isNotBlank() && !state.busy, onClick = {
                    if (!phoneValid(phone.value)) error.value = tr("Số điện thoại chưa đúng")
                    else vm.createCustomer(name.value, phone.value, email.value) { e -> if (e == null) onClose() else error.value = e }
                }) { IText("Lưu khách") }
            } else {
                OutlinedButton(onClick = { adding.value = true }) { IText("Khách mới") }
            }
        },
        dismiss = { TextButton(onClick = onClose) { Text(tr("Đóng")) } },
    )
}
