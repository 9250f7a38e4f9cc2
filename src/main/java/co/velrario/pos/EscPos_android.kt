/*
 * Turns a list of PrintLine values into one ESC/POS byte array for a receipt printer.
 * escPosReceipt writes the setup commands first. Then, for each line, it writes the alignment,
 * emphasis and size, followed by the text, which encodeChar converts into single bytes one
 * character at a time. It ends with a style reset and either a feed plus partial cut or a longer
 * plain feed. The code page must be selected before any text, so that the CP852 byte values in the
 * table print as the intended letters.
 */
package co.velrario.pos

import java.io.ByteArrayOutputStream
import java.text.Normalizer

/**
 * ESC/POS byte encoding for a receipt printer.
 *
 * Czech text is sent in the CP852 code page; other glyphs fall back to ASCII.
 */

private const val ESC = 0x1B
private const val GS = 0x1D
private const val FS = 0x1C

/** CP852 code for the Czech / Slovak accented letters (lower and upper case). */
private val CP852: Map<Char, Int> = mapOf(
    'á' to 0xA0, 'ä' to 0x84, 'č' to 0x9F, 'ď' to 0xD4, 'é' to 0x82,
    'ě' to 0xD8, 'í' to 0xA1, 'ĺ' to 0x92, 'ľ' to 0x96, 'ň' to 0xE5,
    'ó' to 0xA2, 'ô' to 0x93, 'ŕ' to 0xEA, 'ř' to 0xFD, 'š' to 0xE7,
    'ť' to 0x9C, 'ú' to 0xA3, 'ů' to 0x85, 'ý' to 0xEC, 'ž' to 0xA7,
    'Á' to 0xB5, 'Ä' to 0x8E, 'Č' to 0xAC, 'Ď' to 0xD2, 'É' to 0x90,
    'Ě' to 0xB7, 'Í' to 0xD6, 'Ĺ' to 0x91, 'Ľ' to 0x95, 'Ň' to 0xD5,
    'Ó' to 0xE0, 'Ô' to 0xE2, 'Ŕ' to 0xE8, 'Ř' to 0xFC, 'Š' to 0xE6,
    'Ť' to 0x9B, 'Ú' to 0xE9, 'Ů' to 0xDE, 'Ý' to 0xED, 'Ž' to 0xA6,
)

/** ASCII stand-ins for glyphs outside CP852 so a stray em-dash / euro / NBSP
 *  never prints as garbage. */
private val ASCII_SUBSTITUTES: Map<Char, String> = mapOf(
    '€' to "EUR", '…' to "...", '–' to "-", '—' to "-",
    '×' to "x", '\u00a0' to " ", '\u0111' to "d", '\u0110' to "D",
)

/** CP852 ESC t selector. */
private const val CP852_PAGE = 18

/**
 * Lookup order is the CP852 table, then the ASCII substitutes, then NFD decomposition with
 * combining marks stripped. For example, 'ö' is not in the table, so it decomposes to 'o' plus a
 * diaeresis and prints as 'o', while '€' writes the three bytes E, U, R.
 */
fun encodeChar(ch: Char, out: ByteArrayOutputStream) {
    val mapped = CP852[ch]
    if (mapped != null) {
        out.write(mapped)
        return
    }
    // Unknown glyphs lose their diacritics; anything still non-ASCII prints as '?'.
    val sub = ASCII_SUBSTITUTES[ch]
        ?: Normalizer
            .normalize(ch.toString(), Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "")
    for (c in sub) {
        val v = c.code
        // Only printable ASCII passes through, so tabs, embedded newlines and any glyph that
        // survives decomposition unchanged each become '?', and no text byte ever lands in the
        // control range.
        out.write(if (v in 0x20..0x7E) v else '?'.code)
    }
}

private fun ByteArrayOutputStream.writeRaw(vararg b: Int) {
    for (x in b) write(x)
}

/**
 * ESC/POS raw bytes for the given lines: ESC @ init, CP852 code page,
 * per-line align/emphasis/size, LF, then feed + partial cut unless [cut] is off
 * (the no-cutter printer setting).
 */
fun escPosReceipt(lines: List<PrintLine>, cut: Boolean = true): ByteArray {
    val out = ByteArrayOutputStream()
    out.writeRaw(ESC, 0x40)            // init printer
    out.writeRaw(FS, 0x2E)             // FS . — disable the CJK two-byte mode so
                                       // ESC t actually selects OUR code page
    out.writeRaw(ESC, 0x74, CP852_PAGE)  // select CP852
    out.writeRaw(ESC, 0x4D, 0x00)      // font A
    out.writeRaw(ESC, 0x47, 0x01)      // double-strike on
    for (line in lines) {
        // All three settings are rewritten for every line, so a bold or double-size line never
        // carries its style into the next one.
        out.writeRaw(ESC, 0x61, if (line.align == Align.CENTER) 1 else 0)
        out.writeRaw(ESC, 0x45, if (line.bold) 1 else 0)
        out.writeRaw(GS, 0x21, when (line.size) {
            Size.DOUBLE -> 0x11      // 2× width + height
            Size.TALL -> 0x01        // 1× width, 2× height
            Size.NORMAL -> 0x00
        })
        for (ch in line.text) encodeChar(ch, out)
        out.writeRaw(0x0A)
    }
    out.writeRaw(ESC, 0x45, 0x00)      // bold off
    out.writeRaw(ESC, 0x47, 0x00)      // double-strike off
    out.writeRaw(GS, 0x21, 0x00)       // size normal
    out.writeRaw(ESC, 0x61, 0x00)      // align left
    if (cut) {
        out.writeRaw(0x0A, 0x0A, 0x0A, 0x0A, 0x0A)  // feed clear of the cutter
        out.writeRaw(GS, 0x56, 0x42, 0x00)           // GS V B 0 — partial cut
    } else {
        repeat(NO_CUTTER_FEED_LINES) { out.writeRaw(0x0A) }
    }
    return out.toByteArray()
}

/** Lines to feed past the print head when NO cutter is configured, so the
 *  finished receipt can be torn off. */
const val NO_CUTTER_FEED_LINES = 6
