/*
 * Serializable menu category record; the parent category id is optional and defaults to null.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class MenuCategoryDto(
    val id: String,
    val name: String,
    val slug: String,
    val parentCategoryId: String? = null,
)
