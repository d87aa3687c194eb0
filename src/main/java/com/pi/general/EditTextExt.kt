/*
 * Small EditText helpers that read, test or clear the current text.
 */
package com.pi.general

import android.widget.EditText

fun EditText.isNullOrBlank(): Boolean {
    return text.isNullOrBlank()
}

fun EditText.clear() {
    setText("")
}

fun EditText.getString(): String {
    return this.text.toString()
}

/**
 * Keeps only digit characters, e.g. "(555) 12-34" gives "5551234".
 */
fun EditText.getDigitString(): String {
    return this.getString().filter { it.isDigit() }
}
