package co.velrario.pos

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * One-tap cash presets for the amount due; tapping one fills the given-cash
 * field with that amount, dropping a trailing ".00".
 */
@Composable
internal fun FlowRowScope.QuickCashButtons(due: Long?, vm: PosViewModel, currency: String) {
    due?.let(::roundUpTargets).orEmpty().forEach {
        // Keyed on vm and amount so the click lambda is reused across recompositions; only an
        // exact ".00" suffix is dropped.
        val onClick = remember(vm, it) { { vm.setCashGiven(fromMinor(it).removeSuffix(".00")) } }
        OutlinedButton(onClick = onClick) { ChargeSheetPaidAmount(it, currency)(this) }
    }
}
