/*
 * Function object that forwards each selected tab to the view model's selectTab.
 */
package co.velrario.pos

class PosScreenSelectTab(private val viewModel: PosViewModel) : (Tab) -> Unit {
    override fun invoke(tab: Tab) {
        viewModel.selectTab(tab)
    }
}
