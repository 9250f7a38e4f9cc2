package co.velrario.pos

import co.velrario.pos.data.TableDto

// Bắt đầu thao tác di chuyển bàn này theo chế độ đã chọn.
internal class TablesScreenMoveHandler(private val vm: PosViewModel, private val table: TableDto) :
    (TableMove) -> Unit {
    /**
     * The table is bound at construction, so each tile's handler moves its own table.
     */
    override fun invoke(mode: TableMove) {
        vm.startTableMove(table, mode)
    }
}
