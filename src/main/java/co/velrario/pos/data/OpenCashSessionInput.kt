package co.velrario.pos.data

import kotlinx.serialization.Serializable

/**
 * Opening a shift: the float in the till, a key that makes a repeated open harmless, and the branch.
 */
@Serializable
data class OpenCashSessionInput(
    val openingFloat: String,
    val idempotencyKey: String,
    val branchId: String? = null,
)
