package co.velrario.pos

/**
 * State of the Bluetooth adapter behind a printer listing.
 */
enum class BluetoothState {
    /**
     * Reordering these constants changes their ordinal values and comparison order.
     */
    UNSUPPORTED,
    NO_PERMISSION,
    OFF,
    READY,
}
