package co.velrario.pos

data class PaperChoice(val paperWidth: Int, val cols: Int) {
    /** Print cols for the body, or null when it's just the width default (no
     *  override). */
    val printCols: Int? get() = if (cols != defaultColsFor(paperWidth)) cols else null
    /**
     * Only 80 mm paper shows its column count, e.g. "80 mm · 48".
     */
    val label: String get() = if (paperWidth == 80) "80 mm · $cols" else "$paperWidth mm"
}
