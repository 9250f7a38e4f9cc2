package co.velrario.pos

/**
 * Staff PIN policy: new PINs are exactly 6 digits. Verification also accepts
 * legacy 4–5 digit PINs, while enrollment/change-PIN stays strict.
 */
object PinRules {
    const val LENGTH = 6
    const val LEGACY_MIN = 4

    /** Keep only digits, at most LENGTH of them. */
    fun digits(input: String): String = input.filter { it.isDigit() }.take(LENGTH)

    /** A NEW PIN (enroll / change) must be exactly 6 digits. */
    fun isValidNew(pin: String): Boolean = pin.length == LENGTH && pin.all { it.isDigit() }

    /** A LOGIN attempt may be a legacy 4–5 digit PIN or a current 6-digit one. */
    fun canVerify(pin: String): Boolean = pin.length in LEGACY_MIN..LENGTH && pin.all { it.isDigit() }

    /**
     * The auto-advance trigger: fires only on the transition INTO the
     * full 6-digit state.
     */
    fun completes(before: String, after: String): Boolean = before.length < LENGTH && after.length == LENGTH
}
