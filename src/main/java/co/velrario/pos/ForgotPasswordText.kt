/*
 * Stores a row-scoped composable lambda that shows a Text whose string is passed through tr, for
 * use inside a button's row content.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ForgotPasswordText: @Composable RowScope.() -> Unit = { Text(tr("Quên mật khẩu?")) }
