package co.velrario.pos

import kotlinx.serialization.Serializable

/** Rozměry/výbava tiskárny: šířka papíru a zda má nůž. */
@Serializable
data class TicketLayoutDto(
    val paperWidth: Int = 80,
    val hasCutter: Boolean = true,
)
