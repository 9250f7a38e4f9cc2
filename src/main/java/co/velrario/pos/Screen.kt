/*
 * Two singleton screens, Login and Pos; sealing the interface lets a when over Screen be
 * exhaustive.
 */
package co.velrario.pos

sealed interface Screen {
    data object Login : Screen
    data object Pos : Screen
}
