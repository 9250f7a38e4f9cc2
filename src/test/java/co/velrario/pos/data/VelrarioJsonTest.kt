/*
 * Checks velrarioJson: decoding skips unknown keys and defaults absent fields, while encoding
 * leaves out null fields yet still writes the hasPin default of false.
 */
package co.velrario.pos.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class VelrarioJsonTest {
    @Test
    fun decodesWithUnknownKeysAndAbsentNullablesAndLeavesNullsOut() {
        val me = velrarioJson.decodeFromString(MeDto.serializer(), """{"id":"u1","role":"MANAGER","newField":{"x":1}}""")
        assertEquals("MANAGER", me.role)
        assertNull(me.email)
        assertFalse(me.hasPin)
        assertEquals("""{"id":"u1","hasPin":false}""", velrarioJson.encodeToString(MeDto.serializer(), MeDto("u1")))
    }
}
