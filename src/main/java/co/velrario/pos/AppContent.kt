package co.velrario.pos

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
internal fun AppContent(model: PosViewModel, state: State<PosState>, splash: MutableState<Boolean>) {
    // Outer box has no insets padding, so the splash covers the whole screen, bars included.
    Box(Modifier.fillMaxSize()) {
        // Keeps content clear of the system bars and the keyboard.
        Box(Modifier.safeDrawingPadding()) {
            // Base screen draws first; each later child of the box draws above it.
            when (state.value.screen) {
                Screen.Login -> LoginScreen(state.value, model)
                Screen.Pos -> PosScreen(state.value, model)
            }
            // Modal overlays
            state.value.picking?.let { product ->
                OptionPicker(product, state.value.currency, { lines -> model.addPicked(product, lines) }, model::closePicker)
            }
            // Drawn after the option picker, so it sits above it if both are set.
            state.value.pickingCombo?.let { combo ->
                ComboPicker(combo, state.value.currency, model)
            }
            if (state.value.charge != null) ChargeSheet(state.value, model)
            // PIN prompt mounts above the charge sheet so it overlays it.
            if (state.value.askManagerPin) {
                ManagerPinDialog(model, state.value.managerPinFor)
            }
            // Confirmation on top. A paid sale shows the paid dialog; an order-only result keeps
            // the compact note.
            state.value.done?.let { d ->
                if (d.paid) {
                    // Receipt printing is offered only when teyaOn is set and teya state carries
                    // printSalesReceipt.
                    val ready = state.value.teya
                    PaidDialog(d, state.value.currency, state.value.printerReady,
                        model, state.value.teyaOn && ready != null && ready.printSalesReceipt)
                } else {
                    OrderCreatedNote(d, Modifier.align(Alignment.TopCenter))
                }
            }
            // Error bar takes precedence over the notice; both sit at the bottom.
            state.value.error?.let { err -> ErrorBar(err, model::dismissError, Modifier.align(Alignment.BottomCenter)) }
            // Hidden while an error is shown, so the two bars never overlap.
            state.value.notice?.takeIf { state.value.error == null }
                ?.let { ok -> NoticeBar(ok, Modifier.align(Alignment.BottomCenter)) }
        }
        // Splash fades out over the content.
        AnimatedVisibility(
            visible = splash.value,
            exit = fadeOut(),
        ) { SplashScreen() }
    }
}
