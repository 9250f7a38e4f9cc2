/*
 * Enumerates three printer connection kinds: LAN, Bluetooth and USB.
 */
package co.velrario.pos

enum class AddPrinterKind {
    LAN,
    BLUETOOTH,
    USB,
}
