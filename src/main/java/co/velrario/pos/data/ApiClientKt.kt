/*
 * Shared JSON configuration that ignores unknown keys, leaves out null values and still writes
 * default values.
 */
@file:JvmName("ApiClientKt")

package co.velrario.pos.data

import kotlinx.serialization.json.Json

val velrarioJson = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    encodeDefaults = true
}
