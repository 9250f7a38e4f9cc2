/*
 * Holds the fixed set of reason codes for a cash withdrawal.
 */
package co.velrario.pos.data

val WITHDRAWAL_REASONS = listOf("PAYROLL", "SUPPLIER", "BANK_DEPOSIT", "OTHER")
