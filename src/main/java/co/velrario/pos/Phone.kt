/*
 * Converts phone numbers between a stored E.164 string and a country plus local digits, formats
 * them for display, checks their length, and provides a Compose input field. splitPhone and
 * phoneE164 work as a pair around the shared PHONE_COUNTRIES list: one finds the dial prefix, the
 * other rejoins it after dropping leading zeros. formatPhone, phoneValid and PhoneField all parse
 * through splitPhone. PhoneField reports every edit through phoneE164, so the caller only ever
 * receives the combined string.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

/** Supported calling countries; the first one is the default. */
val PHONE_COUNTRIES = listOf(
    PhoneCountry("CZ", "420", 9..9),
    PhoneCountry("SK", "421", 9..9),
    PhoneCountry("VN", "84", 9..10),
    PhoneCountry("DE", "49", 10..11),
    PhoneCountry("AT", "43", 10..13),
    PhoneCountry("PL", "48", 9..9),
    PhoneCountry("UA", "380", 9..9),
    PhoneCountry("HU", "36", 8..9),
    PhoneCountry("GB", "44", 10..10),
    PhoneCountry("US", "1", 10..10),
)

/** Split a stored E.164 number into its country + local (national) digits. A number
 * whose prefix isn't recognised keeps all its digits under the fallback country. */
fun splitPhone(e164: String, fallback: PhoneCountry = PHONE_COUNTRIES.first()): Pair<PhoneCountry, String> {
    // Only digits are kept, so spaces, dashes and the plus sign drop out before prefix matching.
    val digits = e164.filter { it.isDigit() }
    // Without a leading plus the whole input counts as a local number; for example, "0777123456"
    // gives the fallback country with "777123456".
    if (!e164.trim().startsWith("+")) return fallback to digits.trimStart('0')
    // Longest dial code first, so e.g. "420" wins over a shorter code.
    val match = PHONE_COUNTRIES.sortedByDescending { it.dial.length }
        .firstOrNull { digits.startsWith(it.dial) } ?: return fallback to digits
    // For example, "+420 777 123 456" gives the digits "420777123456", matches CZ and leaves
    // "777123456".
    return match to digits.removePrefix(match.dial)
}

/** Compose the canonical E.164 number from a country + the user's local digits. */
fun phoneE164(country: PhoneCountry, national: String): String {
    // Leading zeros are dropped, so "0777 123 456" under CZ becomes "+420777123456".
    val local = national.filter { it.isDigit() }.trimStart('0')
    // Input with no digits left maps to the empty string rather than a bare dial code, and
    // phoneValid treats that as valid.
    return if (local.isEmpty()) "" else "+${country.dial}$local"
}

/** Readable form: "+420 777 123 456". Numbers we can't parse are shown raw. */
fun formatPhone(e164: String): String {
    if (!e164.trim().startsWith("+")) return e164
    // These checks match splitPhone's fallbacks, so an unrecognised number comes back unchanged
    // instead of being regrouped under the default country.
    if (PHONE_COUNTRIES.none { e164.filter { d -> d.isDigit() }.startsWith(it.dial) }) return e164
    val (country, local) = splitPhone(e164)
    return "+${country.dial} ${groupDigits(local)}"
}

/**
 * Digits are grouped in threes from the left, so any remainder lands at the end: "1234567890"
 * becomes "123 456 789 0".
 */
fun groupDigits(national: String): String =
    national.filter { it.isDigit() }.chunked(3).joinToString(" ")

/** True when the number is blank or its local part is within the country's length. */
fun phoneValid(e164: String): Boolean {
    if (e164.isBlank()) return true
    // A number without a plus is judged against the first country's length range.
    val (country, local) = splitPhone(e164)
    return local.length in country.digits
}

/**
 * Edits a phone number as a country selector plus grouped local digits, and reports the E.164
 * result through onChange.
 */
@Composable
fun PhoneField(value: String, onChange: (String) -> Unit, label: String, modifier: Modifier = Modifier.fillMaxWidth()) {
    // The split runs only on first composition, so a later change to value from the caller does
    // not reset the country or the digits shown.
    val initial = remember { splitPhone(value) }
    var country by remember { mutableStateOf(initial.first) }
    var national by remember { mutableStateOf(initial.second) }
    var open by remember { mutableStateOf(false) }
    // An empty field is not flagged, which matches phoneValid's blank case.
    val invalid = national.isNotEmpty() && national.length !in country.digits
    // The shown text is rebuilt from national on each composition, with the cursor always at the
    // end of the grouped text. Typed input is reduced to digits, stripped of leading zeros and cut
    // to the country's maximum length before it is reported.
    OutlinedTextField(
        value = TextFieldValue(groupDigits(national), TextRange(groupDigits(national).length)),
        onValueChange = { tf ->
            national = tf.text.filter { it.isDigit() }.trimStart('0').take(country.digits.last)
            onChange(phoneE164(country, national))
        },
        label = { Text(label) },
        modifier = modifier,
        singleLine = true,
        isError = invalid,
        supportingText = if (invalid) ({ Text(tr("Số điện thoại chưa đúng")) }) else null,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        leadingIcon = {
            Box {
                TextButton(onClick = { open = true }, contentPadding = PaddingValues(start = 10.dp, end = 4.dp)) {
                    Text("${country.flag} +${country.dial}", color = MaterialTheme.colorScheme.onSurface)
                }
                DropdownMenu(open, { open = false }) {
                    // Picking a country reports the number again with the current local digits.
                    // Those digits are not cut to the new country's maximum, so the field can then
                    // show an error.
                    PHONE_COUNTRIES.forEach { c ->
                        DropdownMenuItem(
                            text = { Text("${c.flag}  +${c.dial}  ${c.iso}") },
                            onClick = { country = c; open = false; onChange(phoneE164(country, national)) },
                        )
                    }
                }
            }
        },
    )
}
