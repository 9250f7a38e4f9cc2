/*
 * An immutable snapshot holding machine options, own and pending withdrawal lists, a deposit with
 * its own error, a general error and load status.
 */
package co.velrario.pos

import co.velrario.pos.data.CashDepositDto
import co.velrario.pos.data.CashMachineOptionDto
import co.velrario.pos.data.CashWithdrawalItemDto

/**
 * Every field has a default, so WithdrawState() gives empty lists, null deposit and errors, and
 * loaded false, and copy can change single fields.
 */
data class WithdrawState(
    val machines: List<CashMachineOptionDto> = emptyList(),
    val mine: List<CashWithdrawalItemDto> = emptyList(),
    val pending: List<CashWithdrawalItemDto> = emptyList(),
    val deposit: CashDepositDto? = null,
    val depositError: String? = null,
    val loaded: Boolean = false,
    val error: String? = null,
)
