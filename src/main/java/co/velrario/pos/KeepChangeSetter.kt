package co.velrario.pos

/**
 * A (Boolean) -> Unit callback; each call overwrites vm.keepChange with its argument.
 */
internal class KeepChangeSetter(
    private val vm: PosViewModel,
) : (Boolean) -> Unit {
    override fun invoke(keepChange: Boolean) {
        vm.keepChange = keepChange
    }
}
