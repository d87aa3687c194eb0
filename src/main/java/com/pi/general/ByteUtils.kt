package com.pi.general

import kotlin.Deprecated
import kotlin.ReplaceWith

/**
 * Java-facing wrappers that only forward to the extension functions, so both forms give identical
 * results.
 */
object ByteUtils {

    @Deprecated("Deprecated in favor of extension function", ReplaceWith("Int.toByteArray()"))
    @JvmStatic
    fun toByteArray(value: Int): ByteArray {
        return value.toByteArray()
    }

    @Deprecated("Deprecated in favor of extension function", ReplaceWith("ByteArray.toInt()"))
    @JvmStatic
    fun toInt(bytes: ByteArray): Int {
        return bytes.toInt()
    }

    @Deprecated("Deprecated in favor of extension function", ReplaceWith("ByteArray.asString()"))
    @JvmStatic
    fun toString(bytes: ByteArray): String {
        return bytes.asString()
    }
}
