/*
 * Null, empty or whitespace-only text such as "  " hides the view; any other text is shown and
 * set.
 */
package com.pi.general

import android.widget.TextView

fun TextView.setTextOrHide(
    text: String?,
    invisible: Boolean = false
) {
    if (text.isNullOrBlank()) {
        if (invisible) {
            this.invisible()
        } else {
            hide()
        }
    } else {
        show()
        setText(text)
    }
}
