/*
 * Wraps one table identifier in a type that kotlinx.serialization can encode and decode.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * The serialized field name is the property name, withTableId.
 */
@Serializable
data class MergeTableInput(val withTableId: String)
