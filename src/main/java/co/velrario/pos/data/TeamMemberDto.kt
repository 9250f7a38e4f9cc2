/*
 * Serializable team member record; when decoding, a missing name, profileName or punch becomes
 * null and a missing hasPin becomes false.
 */
package co.velrario.pos.data

import kotlinx.serialization.Serializable

@Serializable
data class TeamMemberDto(
    val id: String,
    val name: String? = null,
    val email: String,
    val role: String,
    val profileName: String? = null,
    val hasPin: Boolean = false,
    val punch: PunchDto? = null,
)
