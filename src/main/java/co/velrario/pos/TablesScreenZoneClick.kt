/*
 * Sets the shared selected-zone state to its zone name, empty names included.
 */
package co.velrario.pos

import androidx.compose.runtime.MutableState

internal class TablesScreenZoneClick(private val z: String, private val zone: MutableState<String?>) :
    () -> Unit {
    override fun invoke() {
        z.let { zone.value = it }
    }
}
