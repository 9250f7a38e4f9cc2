package co.velrario.pos.data

/** An address suggestion; [label] joins the street line with zip and city. */
data class AddressSuggestion(val line1: String, val city: String?, val zip: String?) {
    /**
     * With zip "10115" and no city this gives "Main St 1, 10115"; with neither, only line1.
     */
    val label: String
        get() = listOf(line1, listOfNotNull(zip, city).joinToString(" ").ifEmpty { null })
            .filterNotNull().joinToString(", ")
}
