package co.velrario.pos

/** Supported UI languages. */
enum class Lang(val code: String, val label: String) {
    VI("vi", "Tiếng Việt"),
    CS("cs", "Čeština"),
    EN("en", "English");

    companion object {
        /**
         * Only the first two lowercased letters count, so "EN-us" gives EN; null gives null.
         */
        fun of(code: String?): Lang? = entries.firstOrNull { it.code == code?.lowercase()?.take(2) }
    }
}

/** The device's language code, e.g. "cs"; [Lang.of] reads it. */
fun deviceLanguage(): String = java.util.Locale.getDefault().language
