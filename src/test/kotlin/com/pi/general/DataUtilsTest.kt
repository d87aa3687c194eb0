/*
 * Tests of the byte and string conversion helpers, JWT claim decoding and the Joda DateTime
 * extensions. They run under Robolectric so that android.util.Base64 works off a device.
 */
package com.pi.general

import android.util.Base64
import org.joda.time.DateTime
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataUtilsTest {

    @Test
    fun bytesConvertLittleEndianAndStringsStopAtTheFirstNul() {
        // 258 is 0x0102, so little-endian order puts the low byte 2 first. toInt is expected to
        // ignore the fifth byte: -2, -1, -1, -1 gives -2 and the trailing 9 has no effect.
        assertArrayEquals(byteArrayOf(2, 1, 0, 0), 258.toByteArray())
        assertEquals(-2, byteArrayOf(-2, -1, -1, -1, 9).toInt())
        assertEquals(258, ByteUtils.toInt(ByteUtils.toByteArray(258)))
        // Everything after the first NUL, including the "x", is dropped.
        assertEquals("abc", ByteUtils.toString("abc\u0000\u0000x".toByteArray()))
        assertEquals("abc", "abc".toByteArray().asString())
        assertArrayEquals(arrayOf(3, 1), ArrayUtils.convertToIntegerArray(intArrayOf(3, 1)))
    }

    @Test
    fun jwtClaimsAreDecodedFromTheMiddlePart() {
        // {"sub":"a?b>"} in base64url without padding uses '-' and '_'
        val claims = Base64.encodeToString("{\"sub\":\"a?b>\"}".toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        // The guard keeps the test meaningful: without '-' or '_' in the encoding, URL-safe
        // decoding would go untested.
        assertTrue(claims.contains('_') || claims.contains('-'))
        assertEquals("{\"sub\":\"a?b>\"}", JwtTokenParser.parse("header.$claims.signature"))
        // A token with only two parts yields null instead of throwing.
        assertNull(JwtTokenParser.parse("header.$claims"))
    }

    @Test
    fun dateHelpersCompareDaysAndExcludeTheEnds() {
        val start = DateTime(2026, 12, 14, 23, 0)
        val end = DateTime(2026, 12, 16, 1, 0)
        assertTrue(start.isSameDay(DateTime(2026, 12, 14, 1, 0)))
        assertTrue(DateTime.now().isToday())
        assertTrue(DateTime(2026, 12, 15, 0, 0).isBetween(start, end))
        // Both ends are excluded, so start itself is not between start and end.
        assertFalse(start.isBetween(start, end))
        // The two times are 26 hours apart, and the expected count is 2.
        assertEquals(2, start.getDaysLeftUntil(end))
        // A time already in the past gives 0, not a negative number.
        assertEquals(0, start.getMillisRemainingUntilPresent())
        // One hour is 3,600,000 ms. The lower bound allows for time that passes between the two
        // now() calls.
        assertTrue(DateTime.now().plusHours(1).getMillisRemainingUntilPresent() in 3_590_000..3_600_000)
    }
}
