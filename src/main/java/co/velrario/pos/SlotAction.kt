package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** A plain click action held as an object: subclasses carry what the action acts on. */
abstract class SlotAction {
    abstract operator fun invoke()
}

/** A composable slot with one argument, a button's row scope, held as an object. */
abstract class SlotFun1 {
    @Composable
    abstract operator fun invoke(buttonScope: RowScope)
}
