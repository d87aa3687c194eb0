@file:JvmName("ByteUtilsKt")

package com.pi.general

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.text.Charsets

/**
 * Converts the int to a little endian byte array.
 */
fun Int.toByteArray(): ByteArray {
    // Least significant byte first: 258 (0x00000102) gives [2, 1, 0, 0].
    val b = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this).array()
    return b
}

fun ByteArray.toInt(): Int {
    // Reads only the first four bytes. Fewer than four throws BufferUnderflowException.
    return ByteBuffer.wrap(this)
        .order(ByteOrder.LITTLE_ENDIAN)
        .int
}

/**
 * Reads in the bytes from a byte array and converts to a string.
 *
 * Ensures that the String is trimmed at the first \u0000 character, so that null terminated
 * content that is padded to a fixed length is cut at its terminator.
 */
fun ByteArray.asString(): String {
    val parsedResult = String(this, Charsets.UTF_8)
    // Invalid UTF-8 becomes replacement characters rather than failing.
    val trimIndex = parsedResult.indexOf('\u0000')
    return if (trimIndex > -1) parsedResult.substring(0, trimIndex)
    else parsedResult
}
