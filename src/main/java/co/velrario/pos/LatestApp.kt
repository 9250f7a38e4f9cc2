/*
 * Serializable version info: a required integer version code and an optional version name.
 */
package co.velrario.pos

import kotlinx.serialization.Serializable

@Serializable
data class LatestApp(
    val versionCode: Int,
    val versionName: String = "",
)
