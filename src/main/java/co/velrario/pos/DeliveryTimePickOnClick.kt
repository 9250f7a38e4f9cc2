/*
 * Binds a fixed time string and tomorrow flag to onPick, giving a click callback that takes no
 * arguments.
 */
package co.velrario.pos

internal class DeliveryTimePickOnClick(
    private val onPick: (String, Boolean) -> Unit,
    private val s: String,
    private val tomorrow: Boolean
) : () -> Unit {
    override operator fun invoke() {
        onPick(s, tomorrow)
    }
}
