/*
 * Provides the sale screen's text scaling wrapper and the bottom sheet for customizing that
 * screen's layout. Each control in the sheet copies the current state.salePrefs with one field
 * changed and hands the copy to vm.setSaleDraft, so the sheet keeps no draft of its own. Only the
 * reset-confirmation flag and the apply-to-all checkbox live in local remembered state. Save and
 * cancel go to vm.saveCustomize and vm.cancelCustomize, and the save call carries whether the
 * change should apply to every device.
 */
package co.velrario.pos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/** Honour the text-size option by scaling fonts relative to their default sp look-and-feel. */
@Composable
fun SaleTextScale(prefs: SalePrefs, content: @Composable () -> Unit) {
    val d = LocalDensity.current
    // Only fontScale is multiplied and density is passed through unchanged, so sp text grows or
    // shrinks while dp sizes and padding stay the same; for example, a system fontScale of 1.0
    // with textScale 120 gives 1.2.
    CompositionLocalProvider(LocalDensity provides Density(d.density, d.fontScale * prefs.textScale / 100f), content = content)
}

/**
 * Any value other than "large" or "medium", including an unknown one, falls through to the third
 * label.
 */
internal fun lineLabel(size: String): String = when (size) {
    "large" -> tr("Lớn"); "medium" -> tr("Vừa"); else -> tr("Gọn")
}

/** Customize panel: tune the sale screen layout and text size. */
@Composable
fun SaleCustomizeSheet(state: PosState, vm: PosViewModel, wide: Boolean, contentWidth: Float, modifier: Modifier = Modifier) {
    val p = state.salePrefs
    // The settings.manage permission decides whether the store-wide option can be chosen at all.
    val canAll = state.can("settings.manage")
    var applyAll by remember { mutableStateOf(false) }
    // The MutableState holder is kept as an object rather than only delegated, so it can be handed
    // to SaleCustomizeContent below.
    val confirmState = remember { mutableStateOf(false) }
    var confirmReset by confirmState
    // Gating on canAll means a leftover checked box never asks for a store-wide save from a user
    // without permission.
    val all = applyAll && canAll

    Surface(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
        color = MaterialTheme.colorScheme.surface, shadowElevation = 12.dp) {
        Column(modifier = Modifier.navigationBarsPadding()) {
            // Title row with reset, cancel and save actions
            Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Tune, null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(8.dp))
                Text(tr("Tuỳ chỉnh màn hình bán"), modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Reset does nothing directly; it only reveals the confirmation block inside the
                // scrolling column.
                TextButton(onClick = { confirmReset = true }, modifier = Modifier.heightIn(min = 44.dp)) {
                    Text(tr("Về mặc định"), maxLines = 1)
                }
                OutlinedButton(onClick = vm::cancelCustomize, modifier = Modifier.heightIn(min = 44.dp)) { Text(tr("Huỷ")) }
                Spacer(Modifier.width(6.dp))
                // Passes the gated flag, not the raw checkbox state.
                Button(onClick = { vm.saveCustomize(all) }, modifier = Modifier.heightIn(min = 44.dp)) { Text(tr("Lưu")) }
            }
            HorizontalDivider()
            // The body is capped at 420 dp and scrolls, so the sheet cannot grow past that height
            // when the text is scaled up.
            Column(Modifier.fillMaxWidth().heightIn(max = 420.dp).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Reset confirmation, shown after the reset button is pressed
                if (confirmReset) {
                    Surface(shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.errorContainer) {
                        // Receives the gated flag, the view model and the confirmation state
                        // holder.
                        SaleCustomizeContent(all, vm, confirmState).Content()
                    }
                }
                Text(tr("Thay đổi hiện ngay trên đơn đang mở."), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

                if (wide) {
                    // The slider and label show the effective percentage rather than panelPct, so
                    // they still show a value while panelPct is null in auto mode.
                    val eff = SaleLayout.effectivePct(contentWidth, p)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(tr("Độ rộng khung đơn"), modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                        Text("$eff %", fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.width(8.dp))
                        // Selecting the chip clears panelPct back to null, which is the only way
                        // to return to auto once the slider has been moved.
                        FilterChip(selected = p.panelPct == null, onClick = { vm.setSaleDraft(p.copy(panelPct = null)) }, label = { Text(tr("Tự động")) })
                    }
                    // With 29 steps over 30 to 60 there are 31 stops, one per whole percent, and
                    // roundToInt stores an integer; a drag landing at 44.6 saves 45. Any drag
                    // replaces auto with an explicit value.
                    Slider(value = eff.toFloat(), onValueChange = { vm.setSaleDraft(p.copy(panelPct = it.roundToInt())) }, valueRange = 30f..60f, steps = 29)
                    Text(tr("Cũng có thể kéo thanh giữa thực đơn và đơn hàng."), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }

                Text(tr("Cỡ dòng"), fontWeight = FontWeight.SemiBold)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // One chip is shown for each entry in LINE_SIZES; a lineSize matching none of
                    // them leaves every chip unselected.
                    SaleLayout.LINE_SIZES.forEach { s ->
                        FilterChip(selected = p.lineSize == s, onClick = { vm.setSaleDraft(p.copy(lineSize = s)) }, label = { Text(lineLabel(s)) }, modifier = Modifier.heightIn(min = 44.dp))
                    }
                }
                Text(tr("Cỡ chữ"), fontWeight = FontWeight.SemiBold)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    SaleLayout.TEXT_SCALES.forEach { v ->
                        FilterChip(selected = p.textScale == v, onClick = { vm.setSaleDraft(p.copy(textScale = v)) },
                            label = { Text("$v%") }, modifier = Modifier.heightIn(min = 44.dp))
                    }
                }

                // The whole row is the tap target, but the tap is disabled without permission, the
                // same as the checkbox.
                Row(Modifier.fillMaxWidth().heightIn(min = 48.dp).clickable(enabled = canAll) { applyAll = !applyAll },
                    verticalAlignment = Alignment.CenterVertically) {
                    // The box shows the gated value, so it stays unchecked for users who lack
                    // permission even if applyAll was set.
                    Checkbox(checked = all, onCheckedChange = { applyAll = it }, enabled = canAll)
                    Column(Modifier.weight(1f)) {
                        Text(tr("Áp dụng cho mọi máy của quán"), fontWeight = FontWeight.SemiBold)
                        // The helper text explains the store-wide effect to managers and the
                        // permission rule to everyone else.
                        Text(if (canAll) tr("Máy nào chưa có bố cục riêng sẽ dùng bố cục này.") else tr("Chỉ quản lý mới đổi được bố cục cho cả quán."),
                            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // The error text appears only while customizeError is non-null, at the bottom of
                // the scrolling body.
                state.customizeError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }
    }
}
