/*
 * Serializable choice linking one combo item id to its list of selected option strings.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class ComboComponentChoiceInput(
    val comboItemId: String,
    val options: List<String>,
)
