package co.velrario.pos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import co.velrario.pos.data.TableDto

/** Single-line table name label. */
@Composable
internal fun RowScope.SeatOrderSheetLabel(t: TableDto) { Text(t.name, maxLines = 1) }
