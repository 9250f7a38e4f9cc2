/*
 * Tests the realtime protocol helpers on literal strings, without opening a socket. Engine frames
 * are told apart by their leading digit. Socket packets are parsed from the body of a message
 * frame and mapped to RealtimeEvent. The socket URL is derived from the HTTP base, and
 * ReconnectBackoff yields delays.
 */
package co.velrario.pos.realtime

import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RealtimeProtocolTest {
    @Test
    fun engineFramesAndHandshakeTimings() {
        assertEquals(EngineFrame.Open(10_000, 5_000), parseEngineFrame("""0{"sid":"s","pingInterval":10000,"pingTimeout":5000}"""))
        // A malformed open payload falls back to 25000/20000 instead of failing.
        assertEquals(EngineFrame.Open(25_000, 20_000), parseEngineFrame("0{not json"))
        assertEquals(EngineFrame.Ping, parseEngineFrame("2"))
        // The leading 4 marks a message and is stripped; the remaining "40" is itself a socket
        // connect packet.
        assertEquals(EngineFrame.Message("40"), parseEngineFrame("440"))
        assertEquals(EngineFrame.Other, parseEngineFrame(""))
    }

    @Test
    fun socketPacketsNamespacesAndAckIds() {
        assertEquals(SocketPacket.Connected, parseSocketPacket("""0{"sid":"x"}"""))
        // "0/," counts as the default namespace, but a named namespace such as /admin is not
        // treated as connected.
        assertEquals(SocketPacket.Connected, parseSocketPacket("0/,"))
        assertEquals(SocketPacket.Other, parseSocketPacket("0/admin,"))
        // The digits after the type ("12") are an ack id, skipped before the JSON array is read.
        val event = parseSocketPacket("""212["sync",{"resource":"orders"}]""") as SocketPacket.Event
        assertEquals(RealtimeEvent.Sync("orders"), event.toRealtimeEvent())
        // An array whose first element is not a string yields Other.
        assertEquals(SocketPacket.Other, parseSocketPacket("""2[1,2]"""))
    }

    @Test
    fun eventsMapOnlyWhenComplete() {
        fun event(text: String) = (parseSocketPacket(text) as SocketPacket.Event).toRealtimeEvent()
        assertEquals(
            RealtimeEvent.PrinterCommand("c1", "TEST", null, "10.0.0.9"),
            event("""2["printer-command",{"id":"c1","type":"TEST","branchId":null,"address":"10.0.0.9"}]"""),
        )
        // A printer-command without an id maps to null rather than to a partly filled event; an
        // explicit null branchId is accepted.
        assertNull(event("""2["printer-command",{"type":"TEST"}]"""))
        assertEquals(RealtimeEvent.CashRequest, event("""2["cash-request"]"""))
        assertNull(event("""2["unknown",{}]"""))
        // An https base gives wss and an http base gives ws; the port is kept, and a trailing
        // slash is not doubled.
        assertEquals("wss://h.example/socket.io/?EIO=4&transport=websocket", socketUrl("https://h.example/"))
        assertEquals("ws://127.0.0.1:8080/socket.io/?EIO=4&transport=websocket", socketUrl("http://127.0.0.1:8080"))
    }

    @Test
    fun backoffGrowsPerStreakWithCapsAndResets() {
        val low = object : Random() { override fun nextBits(bitCount: Int) = 0 } // jitter factor 0.8
        val b = ReconnectBackoff(low)
        // At factor 0.8 these are 1000, 2000 and 4000 ms, doubling with each non-rejected attempt.
        assertEquals(listOf(800L, 1_600L, 3_200L), List(3) { b.next(rejected = false) })
        // The first rejected attempt starts its own streak at 30000 × 0.8 = 24000, ignoring the
        // three attempts before it.
        assertEquals(24_000L, b.next(rejected = true))
        repeat(20) { b.next(rejected = false); b.next(rejected = true) }
        // After 20 alternating rounds each streak keeps growing on its own, and both have reached
        // their caps: 30000 × 0.8 = 24000 and 300000 × 0.8 = 240000.
        assertEquals(24_000L, b.next(rejected = false))
        assertEquals(240_000L, b.next(rejected = true))
        // reset clears both streaks, so the next delay is the first one again.
        b.reset()
        assertEquals(800L, b.next(rejected = false))
    }
}
