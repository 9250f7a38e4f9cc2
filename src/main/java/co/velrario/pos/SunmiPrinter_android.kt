/*
 * Declares the Sunmi AIDL service package, bind action and timeouts, and supplies SunmiPrinter as
 * the platform ReceiptPrinter.
 */
package co.velrario.pos

/** AIDL service của máy in Sunmi. */
private const val SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5"
private const val SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService"
private const val BIND_TIMEOUT_MS = 3000L
private const val PRINT_TIMEOUT_MS = 15000L

fun platformPrinter(): ReceiptPrinter = SunmiPrinter
