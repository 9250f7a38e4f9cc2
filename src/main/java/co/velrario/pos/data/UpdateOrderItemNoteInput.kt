package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * 라인 노트 수정 요청 바디.
 */
@Serializable
data class UpdateOrderItemNoteInput(
    val note: String,
)
