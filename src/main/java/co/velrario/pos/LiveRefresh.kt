package co.velrario.pos

/**
 * Which screen-local models should be refetched after a live sync.
 */
data class LiveRefresh(
  val notifications: Boolean = false,
  val arrivals: Boolean = false,
  val ordering: Boolean = false,
  /** Orders list - only refetched when the orders or parked tab is on screen. */
  val orders: Boolean = false,
  val tables: Boolean = false,
  val cash: Boolean = false,
  /** Order detail - refetched only when an order's detail is open. */
  val detail: Boolean = false,
)
