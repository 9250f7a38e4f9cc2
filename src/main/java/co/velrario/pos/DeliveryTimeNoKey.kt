package co.velrario.pos

/** Default key for the time chips: no key. */
object DeliveryTimeNoKey : (Any?) -> Nothing? {
    /**
     * Always null, so lazy-list items are keyed by position.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
