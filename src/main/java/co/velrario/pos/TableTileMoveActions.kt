/*
 * Lays out a table tile's action buttons inside a FlowRow. When onMove is given, it adds a
 * transfer button and a merge button that pass TableMove.TRANSFER or TableMove.MERGE to onMove.
 * When onParty is given, it adds a guest-count button that calls onParty directly. One enabled
 * flag governs every button. TableTileActions builds the class and runs it with the current
 * composer.
 */
package co.velrario.pos

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CallMerge
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.FunctionKeyMeta
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * A null callback drops its buttons rather than disabling them.
 */
@OptIn(InternalComposeApi::class)
internal class TableTileMoveActions(private val onMove: ((TableMove) -> Unit)?, private val enabled: Boolean, private val onParty: (() -> Unit)?) : Function3<FlowRowScope, Composer, Int, Unit> {
    @FunctionKeyMeta(key = -1779065311, startOffset = 15187, endOffset = 15611)
    override operator fun invoke(flowRowScope: FlowRowScope, composer: Composer, changed: Int) { sourceInformation(composer, "C:Screens.kt#ugip11")
        // TableTileActions passes changed = 0, and 0 and 0x11 is 0, not 16, so that call always
        // runs the body. Skipping is offered only when the caller sets bit 16 and clears bit 1.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1779065311, changed, -1, "co.velrario.pos.TableTile.<anonymous>.<anonymous>.<anonymous> (Screens.kt:291)")
            }
            // Both branches open a replace group, with different keys for present and absent
            // buttons, so the endReplaceGroup below always has its match.
            if (onMove != null) { composer.startReplaceGroup(-238197790); sourceInformation(composer, "292@15319L30,292@15255L94,293@15435L27,293@15374L88")
                val moveButtons: @Composable () -> Unit = {
                    MoveButton(icon = Icons.Outlined.SwapHoriz, label = tr("Chuyển đơn"), enabled = enabled) { onMove(TableMove.TRANSFER) }
                    MoveButton(icon = Icons.Outlined.CallMerge, label = tr("Gộp bàn"), enabled = enabled) { onMove(TableMove.MERGE) }
                }
                // A composable lambda is invoked with the composer passed to this row
                (moveButtons as (Composer, Int) -> Unit)(composer, 0)
            } else { composer.startReplaceGroup(-253313855); }
            composer.endReplaceGroup()

            // The same pairing as for the move buttons applies here; the second endReplaceGroup
            // closes it.
            if (onParty != null) { composer.startReplaceGroup(-284769148); sourceInformation(composer, "295@15526L67")
                val partyButton: @Composable () -> Unit = {
                    MoveButton(icon = Icons.Outlined.People, label = tr("Số khách"), enabled = enabled, onClick = onParty)
                }
                (partyButton as (Composer, Int) -> Unit)(composer, 0)
            } else { composer.startReplaceGroup(-253313855); }
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping leaves the buttons from the previous composition in place.
            composer.skipToGroupEnd()
        }
    }
}

/** The tile's action row inside its FlowRow: runs the compiled body above with this composer. */
@Composable
internal fun FlowRowScope.TableTileActions(onMove: ((TableMove) -> Unit)?, enabled: Boolean, onParty: (() -> Unit)?) =
    TableTileMoveActions(onMove, enabled, onParty)(this, currentComposer, 0)
