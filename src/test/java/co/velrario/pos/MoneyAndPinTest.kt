/*
 * Pins the pure helpers for money and PINs: formatting and parsing amounts in minor units, cash
 * rounding, even splitting and PIN lengths.
 */
package co.velrario.pos

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MoneyAndPinTest {
    @Test
    fun formatsAndParsesMoney() {
        assertEquals("1\u00a0234\u00a0567,50\u00a0Kč", formatMoney("1234567.5", "CZK"))
        // The currency code is accepted in lower case, and a tiny negative amount rounds to zero
        // with no minus sign.
        assertEquals("0,00\u00a0Kč", formatMoney("-0.001", "czk"))
        assertEquals(150L, toMinor("1,5"))
        assertEquals(-5L, toMinor("-0.05"))
        // Parsing returns null for more than two decimals or an explicit plus sign, instead of
        // rounding.
        assertNull(toMinor("1.999"))
        assertNull(toMinor("+1"))
        assertEquals("-0.05", fromMinor(-5))
    }

    @Test
    fun cashRoundingAndEvenShares() {
        // CZK cash rounds to whole koruna: 12 950 goes up to 13 000 and 12 949 goes down to 12
        // 900. EUR is left as it is.
        assertEquals(13_000L, cashDueMinor(12_950, "CZK"))
        assertEquals(12_900L, cashDueMinor(12_949, "CZK"))
        assertEquals(12_949L, cashDueMinor(12_949, "EUR"))
        // Any remainder goes to the first shares. Zero parts gives a single zero share.
        assertEquals(listOf(33_400L, 33_300L, 33_300L), evenShares(100_000, 3, "CZK"))
        assertEquals(listOf(34L, 33L, 33L), evenShares(100, 3, "EUR"))
        assertEquals(listOf(0L), evenShares(-5, 0, "CZK"))
    }

    @Test
    fun pinRules() {
        // Non-digits are dropped and the result is cut to six digits. A new PIN needs six digits,
        // while verifying accepts four.
        assertEquals("123456", PinRules.digits("12-34 5678"))
        assertTrue(PinRules.isValidNew("123456"))
        assertFalse(PinRules.isValidNew("1234"))
        assertTrue(PinRules.canVerify("1234"))
        assertFalse(PinRules.canVerify("123"))
        // completes is true only when the input moves from short to complete, and false when it
        // was already complete.
        assertTrue(PinRules.completes("12345", "123456"))
        assertFalse(PinRules.completes("123456", "123456"))
    }
}
