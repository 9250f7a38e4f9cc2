package co.velrario.pos

import kotlinx.serialization.Serializable

/**
 * Only id and name are required when decoding; an absent hasCutter is taken as true.
 */
@Serializable
data class SetupPrinterDto(
  val id: String,
  val name: String,
  val connection: String? = null,
  val address: String? = null,
  val paperWidth: Int? = null,
  val printCols: Int? = null,
  val hasCutter: Boolean = true,
  /** Names of the stations this printer serves. */
  val stationNames: List<String> = emptyList(),
  val hostName: String? = null,
  /** Id of the device this printer is assigned to. */
  val hostDeviceId: String? = null,
)
