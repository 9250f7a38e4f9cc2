/*
 * Maps button label keys to Material icons and provides small composables that draw an icon next
 * to or above a one-line label. IText looks the key up in BUTTON_ICONS to pick the icon, passes
 * the same key and its arguments to tr for the shown text, and hands both to IconText. A key
 * missing from the map yields a null icon, and IconText then draws only the text. OrderType.icon
 * gives each order type a fixed icon, and iconFor exposes the map lookup to other code.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Login
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.AddShoppingCart
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Coffee
import androidx.compose.material.icons.outlined.Contactless
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.CurrencyExchange
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material.icons.outlined.DeliveryDining
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.HourglassTop
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material.icons.outlined.MoneyOff
import androidx.compose.material.icons.outlined.PauseCircle
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Percent
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Pin
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.RemoveShoppingCart
import androidx.compose.material.icons.outlined.Restaurant
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material.icons.outlined.SoupKitchen
import androidx.compose.material.icons.outlined.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Lookup is by exact string match, so a key passed to IText or iconFor must match an entry here
 * character for character, including diacritics and spacing, or the label shows without an icon.
 * Several keys share one icon. If the same key is added twice, mapOf keeps the later entry without
 * any error.
 */
private val BUTTON_ICONS: Map<String, ImageVector> = mapOf(
    // Thanh toán / đơn
    "Thanh toán" to Icons.Outlined.Payments, "Tạo đơn" to Icons.Outlined.SoupKitchen,
    "Gửi bếp" to Icons.Outlined.SoupKitchen, "Lưu chờ" to Icons.Outlined.PauseCircle,
    "Xoá" to Icons.Outlined.Delete, "Xoá hết" to Icons.Outlined.DeleteSweep,
    "Đóng" to Icons.Outlined.Close, "Thêm vào đơn" to Icons.Outlined.AddShoppingCart,
    "Thêm món" to Icons.Outlined.AddShoppingCart, "Gọi thêm" to Icons.Outlined.AddShoppingCart,
    // Thu ngân
    "Xác nhận đã thu" to Icons.Outlined.CheckCircle, "Gửi sang máy thẻ" to Icons.Outlined.Contactless,
    "Đã thu bằng thẻ" to Icons.Outlined.CreditCard, "Thử lại" to Icons.Outlined.Refresh,
    "Thử lưu lại" to Icons.Outlined.Save, "Huỷ giao dịch trên máy thẻ" to Icons.Outlined.Cancel,
    "Huỷ lại" to Icons.Outlined.Cancel, "Huỷ yêu cầu" to Icons.Outlined.Cancel,
    "Chờ tiếp" to Icons.Outlined.HourglassTop, "Giải phóng POS" to Icons.Outlined.LockOpen,
    "In" to Icons.Outlined.Print, "In lại" to Icons.Outlined.Print, "In thử" to Icons.Outlined.Print,
    "In lại báo cáo Z" to Icons.Outlined.Print, "Kiểm tra lại" to Icons.Outlined.Refresh,
    "Email" to Icons.Outlined.Email, "Gửi" to Icons.AutoMirrored.Outlined.Send,
    "Gửi link" to Icons.AutoMirrored.Outlined.Send,
    // Ca / giảm giá / ưu đãi
    "Mở ca" to Icons.Outlined.LockOpen, "Đóng ca" to Icons.Outlined.Lock,
    "Đóng ca & in báo cáo Z" to Icons.Outlined.Lock, "Áp dụng" to Icons.Outlined.Check,
    "Giảm %" to Icons.Outlined.Percent, "Giảm tiền" to Icons.Outlined.MoneyOff,
    "Mời — miễn phí cả đơn" to Icons.Outlined.CardGiftcard, "Bỏ giảm giá" to Icons.Outlined.Close,
    // Khác
    "Duyệt" to Icons.Outlined.Verified, "Lưu" to Icons.Outlined.Save, "Lưu PIN" to Icons.Outlined.Pin,
    "Đổi mật khẩu" to Icons.Outlined.Key, "Đăng nhập" to Icons.AutoMirrored.Outlined.Login,
    "Đăng xuất" to Icons.AutoMirrored.Outlined.Logout,
    "Khách mới" to Icons.Outlined.PersonAdd, "Lưu khách" to Icons.Outlined.PersonAdd,
    "Huỷ món" to Icons.Outlined.RemoveShoppingCart, "Bỏ món" to Icons.Outlined.Delete,
    "Huỷ đơn" to Icons.Outlined.Cancel, "Huỷ đơn chờ" to Icons.Outlined.DeleteForever,
    "Hoàn tiền" to Icons.Outlined.CurrencyExchange, "Mở đơn" to Icons.Outlined.Receipt,
    "Vào ca" to Icons.AutoMirrored.Outlined.Login, "Ra ca" to Icons.AutoMirrored.Outlined.Logout,
    "Nghỉ giữa ca" to Icons.Outlined.Coffee, "Hết nghỉ" to Icons.Outlined.PlayArrow,
    "Xong" to Icons.Outlined.Check,
)

/**
 * Draws an optional 18dp icon and a 6dp gap, then the text, centred vertically in one row; passing
 * a null vector gives a plain text label with no leading gap.
 */
@Composable
fun IconText(vector: ImageVector?, text: String, bold: Boolean = false, color: Color = Color.Unspecified) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (vector != null) {
            // When no colour is given, the icon takes LocalContentColor so it matches the
            // enclosing content, such as a button's content colour; otherwise it uses the same
            // colour as the text.
            Icon(vector, null, modifier = Modifier.size(18.dp), tint = if (color == Color.Unspecified) LocalContentColor.current else color)
            // The spacer sits inside the null check, so a label without an icon is not indented.
            Spacer(Modifier.width(6.dp))
        }
        // Labels are kept to a single line and truncated with an ellipsis instead of wrapping, so
        // a long translated label cannot make the row taller. A null font weight leaves the weight
        // from the current text style in place.
        Text(text, color = color, fontWeight = if (bold) FontWeight.SemiBold else null, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1)
    }
}

/**
 * A 64dp-tall outlined button with a 20dp icon stacked above a one-line label. The fixed height is
 * added to the caller's modifier, so callers usually supply only width or weight. The tight 4dp
 * padding leaves room for the label in narrow tiles, and long labels end in an ellipsis.
 */
@Composable
fun ActionTile(icon: ImageVector, label: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    OutlinedButton(onClick = onClick, modifier = modifier.height(64.dp), enabled = enabled, shape = RoundedCornerShape(12.dp), contentPadding = PaddingValues(4.dp)) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(icon, null, modifier = Modifier.size(20.dp))
            Text(label, style = MaterialTheme.typography.labelMedium, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1)
        }
    }
}

/**
 * The raw key selects the icon and the spread args go to tr for the displayed text. For example,
 * IText("Lưu") shows the Save icon beside tr("Lưu"), while a key with no map entry still renders
 * its text without an icon.
 */
@Composable fun IText(key: String, vararg args: Any, bold: Boolean = false, color: Color = Color.Unspecified) =
    IconText(BUTTON_ICONS[key], tr(key, *args), bold, color)

/**
 * The when has no else branch, so it compiles only while these three branches cover every
 * OrderType, and a new order type must be given an icon here.
 */
val OrderType.icon get() = when (this) {
    OrderType.DINE_IN -> Icons.Outlined.Restaurant
    OrderType.TAKEAWAY -> Icons.Outlined.ShoppingBag
    OrderType.DELIVERY -> Icons.Outlined.DeliveryDining
}

/**
 * Returns null for unknown keys. ActionTile needs a non-null icon, so callers must handle that
 * case before using the result there.
 */
fun iconFor(key: String): ImageVector? = BUTTON_ICONS[key]
