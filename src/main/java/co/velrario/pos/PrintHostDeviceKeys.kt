/*
 * Constant key strings naming a print-host device's token, id and name.
 */
package co.velrario.pos

internal object PrintHostDeviceKeys {
    const val TOKEN = "print_host_device_token"
    const val ID = "print_host_device_id"
    const val NAME = "print_host_device_name"
}
