/*
 * Supplies ready-made Compose content lambdas, each drawing one fixed Vietnamese label for order,
 * table and kitchen actions. Every value is a top-level val, created once when the file's class is
 * initialized, so each caller that passes one into a slot reuses the same instance across
 * recompositions. Values typed with a RowScope receiver fit slots such as Material 3 Button
 * content, which runs its content inside a row; the rest fit plain content slots. Unlike the
 * tr-wrapped captions elsewhere in the package, these strings are literals.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

internal val AddItemLabel: @Composable () -> Unit = {
    Text("Thêm món")
}

internal val OrderItemsLabel: @Composable () -> Unit = {
    Text("Gọi món")
}

internal val ChooseCustomerLabel: @Composable () -> Unit = {
    Text("Chọn khách")
}

/**
 * Shows the same text as OrderItemsLabel but is a separate value, so editing one leaves the other
 * unchanged.
 */
internal val OrderItemsAltLabel: @Composable () -> Unit = {
    Text("Gọi món")
}

internal val CheckoutLabel: @Composable () -> Unit = {
    Text("Thanh toán")
}

/**
 * Can only be invoked where a RowScope receiver is available, for example inside a Row or a
 * Button's content block.
 */
internal val ChangeTableRowLabel: @Composable RowScope.() -> Unit = {
    Text("Đổi bàn")
}

internal val UnmergeRowLabel: @Composable RowScope.() -> Unit = {
    Text("Bỏ gộp")
}

internal val MergeTablesRowLabel: @Composable RowScope.() -> Unit = {
    Text("Gộp bàn")
}

internal val TableBookRowLabel: @Composable RowScope.() -> Unit = {
    Text("📖 Sổ bàn")
}

internal val OrderBookRowLabel: @Composable RowScope.() -> Unit = {
    Text("📋 Sổ đơn")
}

internal val UpdateLabel: @Composable () -> Unit = {
    Text("Cập nhật")
}

internal val OpenTableLabel: @Composable () -> Unit = {
    Text("Mở bàn")
}

internal val KitchenLabel: @Composable () -> Unit = {
    Text("🔥 Phân xưởng")
}

internal val ChangeOrUnmergeLabel: @Composable () -> Unit = {
    Text("Đổi / Bỏ gộp")
}

internal val MergeTablesLabel: @Composable () -> Unit = {
    Text("Gộp bàn")
}

internal val TableBookShortRowLabel: @Composable RowScope.() -> Unit = {
    Text("📖 S.bàn")
}

/**
 * Repeats KitchenLabel's text as its own instance.
 */
internal val KitchenAltLabel: @Composable () -> Unit = {
    Text("🔥 Phân xưởng")
}

internal val CloseLabel: @Composable () -> Unit = {
    Text("Đóng")
}

internal val ServeLabel: @Composable () -> Unit = {
    Text("🍽 Phục vụ")
}

internal val OrderBookShortRowLabel: @Composable RowScope.() -> Unit = {
    Text("📋 S.đơn")
}

/**
 * The single-line labels come in three size tiers: 10.5 sp on an 11 sp line height here, 10 on
 * 10.5, and 9.5 on 10; maxLines = 1 with softWrap = false keeps the text on one line, and Text's
 * default clip overflow cuts off anything wider.
 */
internal val SplitRowLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "🏷 Tách",
        style = TextStyle(fontSize = 10.5.sp, lineHeight = 11.sp),
        maxLines = 1,
        softWrap = false,
    )
}

internal val MoveTableLabel: @Composable () -> Unit = {
    Text(
        text = "🔀 Dời bàn",
        style = TextStyle(fontSize = 10.5.sp, lineHeight = 11.sp),
        maxLines = 1,
        softWrap = false,
    )
}

internal val MoveTableAltLabel: @Composable () -> Unit = {
    Text(
        text = "🔀 Dời bàn",
        style = TextStyle(fontSize = 10.5.sp, lineHeight = 11.sp),
        maxLines = 1,
        softWrap = false,
    )
}

internal val SplitCompactRowLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "🏷 Tách",
        style = TextStyle(fontSize = 10.sp, lineHeight = 10.5.sp),
        maxLines = 1,
        softWrap = false,
    )
}

/**
 * Smallest tier, and it uses a shorter string than MoveTableLabel as well as a smaller font.
 */
internal val MoveTableSmallLabel: @Composable () -> Unit = {
    Text(
        text = "🔀 Dời",
        style = TextStyle(fontSize = 9.5.sp, lineHeight = 10.sp),
        maxLines = 1,
        softWrap = false,
    )
}

internal val SplitSmallLabel: @Composable () -> Unit = {
    Text(
        text = "🏷 Tách",
        style = TextStyle(fontSize = 9.5.sp, lineHeight = 10.sp),
        maxLines = 1,
        softWrap = false,
    )
}

internal val TakeawayCompactRowLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "🥡 Mang về",
        style = TextStyle(fontSize = 10.sp, lineHeight = 10.5.sp),
        maxLines = 1,
        softWrap = false,
    )
}

internal val JoinRowLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "👥 Ghép",
        style = TextStyle(fontSize = 10.5.sp, lineHeight = 11.sp),
        maxLines = 1,
        softWrap = false,
    )
}

internal val JoinSmallLabel: @Composable () -> Unit = {
    Text(
        text = "👥 Ghép",
        style = TextStyle(fontSize = 9.5.sp, lineHeight = 10.sp),
        maxLines = 1,
        softWrap = false,
    )
}

internal val JoinCompactRowLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "👥 Ghép",
        style = TextStyle(fontSize = 10.sp, lineHeight = 10.5.sp),
        maxLines = 1,
        softWrap = false,
    )
}

internal val TouchPointLabel: @Composable () -> Unit = {
    Text("Điểm chạm")
}

/**
 * Four provisional-bill labels share this text; only ProvisionalBillRowLabel takes a RowScope
 * receiver.
 */
internal val ProvisionalBillLabel: @Composable () -> Unit = {
    Text("🧾 Tạm tính")
}

internal val ProvisionalBillAltLabel: @Composable () -> Unit = {
    Text("🧾 Tạm tính")
}

internal val ProvisionalBillRowLabel: @Composable RowScope.() -> Unit = {
    Text("🧾 Tạm tính")
}

internal val ProvisionalBillCompactLabel: @Composable () -> Unit = {
    Text("🧾 Tạm tính")
}
