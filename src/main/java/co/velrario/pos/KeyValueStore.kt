package co.velrario.pos

/** Small persistent string settings: a missing key reads as null, and putting null removes it. */
interface KeyValueStore {
    fun get(key: String): String?
    fun put(key: String, value: String?)
}
