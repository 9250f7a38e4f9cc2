package co.velrario.pos

import co.velrario.pos.data.MenuProductDto

/**
 * Search tiếng Việt bỏ dấu.
 * Gõ dấu hay không dấu đều tìm được: "cafe sua" ↔ "Cà Phê Sữa".
 */

private val FOLD: Map<Char, Char> =
    listOf(
        'a' to "àáảãạăằắẳẵặâầấẩẫậä",
        'e' to "èéẻẽẹêềếểễệěë",
        'i' to "ìíỉĩịï",
        'o' to "òóỏõọôồốổỗộơờớởỡợö",
        'u' to "ùúủũụưừứửữựůü",
        'y' to "ỳýỷỹỵ",
        'd' to "đď",
        'c' to "č",
        'n' to "ň",
        'r' to "ř",
        's' to "š",
        't' to "ť",
        'z' to "ž",
    ).let { pairs -> buildMap { pairs.forEach { (base, marks) -> marks.forEach { put(it, base) } } } }

/** Bỏ dấu + lowercase. */
fun fold(s: String): String {
    val sb = StringBuilder(s.length)
    // Lowercase first because FOLD only holds lowercase keys: "Cà Phê Sữa" becomes "ca phe sua".
    for (ch in s.lowercase()) {
        sb.append(FOLD[ch] ?: ch)
    }
    return sb.toString()
}

/** AND theo từng từ trong tên (hoặc đầu SKU). Rỗng → khớp mọi. */
fun MenuProductDto.matches(query: String): Boolean {
    // Blank pieces are dropped, so repeated spaces add no empty terms.
    val terms = fold(query).split(' ').filter { it.isNotBlank() }
    if (terms.isEmpty()) return true
    val sku = sku?.trim()?.lowercase()
    // The SKU prefix applies only to a single-term query.
    if (!sku.isNullOrEmpty() && terms.size == 1 && sku.startsWith(terms[0])) return true
    val hay = fold(listOfNotNull(posName, title, posSubtitle).joinToString(" "))
    // Substring test on the joined fields, so "sua" also matches inside longer words.
    return terms.all { it in hay }
}
