package co.velrario.pos

/** The tab a push's `open` value asks for, or null when it names none. */
fun pushTarget(open: String?): Tab? = when (open) {
    "withdraw-approve", "withdraw-mine" -> Tab.Withdraw
    else -> null
}
