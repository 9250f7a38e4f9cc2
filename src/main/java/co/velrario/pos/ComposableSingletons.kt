/*
 * Holds fixed composable lambdas that each draw one text label, grouped into two nested objects.
 * Being vals on objects, each lambda is built once and the same instance is returned on every
 * read, so callers can pass them as slot content without making a new lambda each recomposition.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

object ComposableSingletons {
    object SaleCustomizeKt {
        /**
         * The only lambda here without a RowScope receiver, so it fits a plain composable slot
         * rather than a row-scoped one.
         */
        val lambda1009656432: @Composable () -> Unit = {
            Text(tr("Tự động"))
        }

        val lambda1081472719: @Composable RowScope.() -> Unit = {
            Text(tr("Giữ nguyên"))
        }

        /**
         * maxLines = 1 keeps this label on a single line instead of wrapping.
         */
        val lambda1131666098: @Composable RowScope.() -> Unit = {
            Text(
                text = tr("Về mặc định"),
                maxLines = 1
            )
        }

        val lambda1242943015: @Composable RowScope.() -> Unit = {
            Text(tr("Huỷ"))
        }

        val lambda1312409971: @Composable RowScope.() -> Unit = {
            Text(tr("Đặt lại"))
        }

        /**
         * Bold weight sets this label apart from the other labels in this group.
         */
        val lambda698302245: @Composable RowScope.() -> Unit = {
            Text(
                text = tr("Lưu"),
                fontWeight = FontWeight.Bold
            )
        }
    }

    object ScreensKt {
        val CancelOrderLabel: @Composable RowScope.() -> Unit = {
            Text(tr("Huỷ đơn"))
        }

        /**
         * Unlike the tr-wrapped labels, this one and the next hand the raw string to IText.
         */
        val OpenOrderLabel: @Composable RowScope.() -> Unit = {
            IText("Mở đơn")
        }

        val PayLabel: @Composable RowScope.() -> Unit = {
            IText("Thanh toán")
        }

        val UndoPaymentLabel: @Composable RowScope.() -> Unit = {
            Text(tr("Hoàn tác thanh toán"))
        }
    }
}
