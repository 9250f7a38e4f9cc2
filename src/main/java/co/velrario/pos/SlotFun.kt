package co.velrario.pos

import androidx.compose.runtime.Composable

/** A composable slot held as an object: subclasses carry the state the slot reads. */
abstract class SlotFun {
    @Composable
    abstract operator fun invoke()
}

/** A suspending step held as an object, e.g. one part of an animation sequence. */
abstract class SlotFunSuspend {
    abstract suspend operator fun invoke()
}
