package co.velrario.pos

import kotlinx.serialization.Serializable

/**
 * Bir baskı işinin ortak gövdesi. [kind] verilmezse `KITCHEN_STATION`
 * kabul edilir; [ticket] her zaman zorunludur.
 */
@Serializable
data class PrintJobPayloadDto(
    val kind: String = "KITCHEN_STATION",
    val ticket: KitchenTicketDto,
    val station: StationHeaderDto? = null,
    val sections: List<TicketSectionDto>? = null,
    val layout: TicketLayoutDto = TicketLayoutDto(),
    val reprint: Boolean = false,
    val lateAfterMinutes: Int? = null,
)
