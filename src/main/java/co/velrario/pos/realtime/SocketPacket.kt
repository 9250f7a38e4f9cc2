package co.velrario.pos.realtime

import kotlinx.serialization.json.JsonElement

/** A meaningful Socket.IO packet. Everything else is [Other]. */
sealed interface SocketPacket {
    data object Connected : SocketPacket

    /**
     * args holds the array elements after the event name and may be empty.
     */
    data class Event(val name: String, val args: List<JsonElement>) : SocketPacket

    data object Disconnected : SocketPacket

    data object ConnectError : SocketPacket

    data object Other : SocketPacket
}
