package co.velrario.pos

import kotlinx.serialization.Serializable

/**
 * Persisted sale-screen layout preferences.
 *
 * All fields carry defaults so partial blobs still decode.
 */
@Serializable
data class SalePrefs(
    /** null = expressive ratio ([SaleLayout.PANEL_PCT]); else drag/± % override. */
    val panelPct: Int? = null,
    val lineSize: String = "compact", // compact | medium | large
    val textScale: Int = 100, // 100 | 115 | 130
) {
    /**
     * Valid = every field in its allowed set. Both [SaleLayout.resolve] and
     * [SaleLayout.decode] gate on this. Absent % is valid.
     */
    val valid: Boolean
        get() = (panelPct == null || panelPct in SaleLayout.PCT_MIN..SaleLayout.PCT_MAX) &&
            lineSize in SaleLayout.LINE_SIZES &&
            textScale in SaleLayout.TEXT_SCALES
}
