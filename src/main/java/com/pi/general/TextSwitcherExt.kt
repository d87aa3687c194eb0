/*
 * Extensions for a TextSwitcher whose children are TextViews; text reads the current child, and
 * the cast throws for any other child type.
 */
package com.pi.general

import android.widget.TextSwitcher
import android.widget.TextView

val TextSwitcher.text: CharSequence?
    get() = (currentView as TextView).text

fun TextSwitcher.isNullOrBlank() = text.isNullOrBlank()

fun TextSwitcher.switchText(
    newText: String,
    shouldAnimate: Boolean = true
) {
    if (!shouldAnimate) {
        setCurrentText(newText)
    } else if (text != newText) {
        setText(newText)
    } else {
        setCurrentText(newText)
    }
}
