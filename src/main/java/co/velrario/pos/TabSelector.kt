/*
 * Adapts PosViewModel.selectTab into a plain (Tab) -> Unit callback.
 */
package co.velrario.pos

private class TabSelector(private val vm: PosViewModel) : (Tab) -> Unit {
    override fun invoke(tab: Tab) {
        vm.selectTab(tab)
    }
}
