package co.velrario.pos

/**
 * A (Boolean) -> Unit callback; each call sets the charge's keepChange to its argument.
 */
internal class KeepChangeSetter(
    private val vm: PosViewModel,
) : (Boolean) -> Unit {
    override fun invoke(keepChange: Boolean) {
        vm.setKeepChange(keepChange)
    }
}
