package co.velrario.pos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import co.velrario.pos.data.MenuModifierOptionDto

/** The " +price" suffix is shown only when the option has a non-zero price. */
@Composable
internal fun OptionPriceLabel(
    option: MenuModifierOptionDto,
    currency: String,
) {
    val minor = toMinor(option.price)
    // A null from toMinor omits the suffix, the same as a zero price.
    val suffix = if (minor != null && minor != 0L) " +" + formatMoney(option.price, currency) else ""
    Text(option.name + suffix)
}
