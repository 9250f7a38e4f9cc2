package co.velrario.pos

import kotlin.ranges.IntRange

/**
 * Country used for phone input: ISO code, dial prefix and the allowed
 * number of digits.
 */
data class PhoneCountry(val iso: String, val dial: String, val digits: IntRange) {
    /** Flag emoji built from regional indicator symbols, one surrogate pair per letter. */
    val flag: String get() = iso.uppercase().map { ch ->
        "\uD83C" + (ch + (0xDDE6 - 'A'.code))
    }.joinToString("")
}
