/*
 * Records the source table and the mode of a pending transfer or merge between tables.
 */
package co.velrario.pos

import co.velrario.pos.data.TableDto

data class TableMoveStart(val from: TableDto, val mode: TableMove)
