package co.velrario.pos

/**
 * Key selector that returns null for every item it receives.
 */
private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
