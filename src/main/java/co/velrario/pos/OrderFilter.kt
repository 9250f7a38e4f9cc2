/*
 * Lists the order-list filters. Each one supplies a label translated at read time, an icon, and
 * the status string used when querying the server.
 */
package co.velrario.pos

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.List
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.HourglassEmpty
import androidx.compose.material.icons.outlined.SoupKitchen
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Order filters with a localized label and icon; [apiStatus] is the status value sent to the server.
 */
enum class OrderFilter(private val vi: String, val apiStatus: String) {
    /**
     * ALL sends NOT_CANCELED, so "all" leaves out canceled orders.
     */
    ALL("Tất cả", "NOT_CANCELED"),
    UNPAID("Chưa trả", "UNPAID"),
    PAID("Đã trả", "PAID"),
    OPEN("Đang làm", "OPEN"),
    /**
     * A single filter covers both canceled and rejected orders on the server side.
     */
    CANCELED("Đã huỷ", "CANCELED_OR_REJECTED");

    /**
     * Computed on every read through tr, so the label follows a change of language.
     */
    val label: String get() = tr(vi)

    /**
     * The when is exhaustive, so adding a constant will not compile until it is given an icon.
     */
    val icon: ImageVector
        get() = when (this) {
            ALL -> Icons.AutoMirrored.Outlined.List
            UNPAID -> Icons.Outlined.HourglassEmpty
            PAID -> Icons.Outlined.CheckCircle
            OPEN -> Icons.Outlined.SoupKitchen
            CANCELED -> Icons.Outlined.Cancel
        }
}
