/*
 * Serializable value pairing a person's id with their name, both required strings.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class PersonRefDto(val id: String, val name: String)
