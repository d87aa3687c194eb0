/*
 * Reformats phone input on each change. It strips the text to digits, passes them to the caller's
 * formatter and writes the result back. It then moves the cursor by the change in length, so it
 * stays near the user's edit.
 */
package com.pi.general.textwatchers

import android.widget.EditText
import com.pi.general.adapters.TextWatcherAdapter
import java.lang.ref.WeakReference

class CustomPhoneTextWatcher(
    editText: EditText,
    val formatPhoneNumber: (String) -> String
) : TextWatcherAdapter() {
    private val editText: WeakReference<EditText> = WeakReference(editText)

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val et = editText.get() ?: return

        val sel = et.selectionStart
        val inputDigits = s.toString().filter { it.isDigit() }
        val formattedDigits = formatPhoneNumber(inputDigits)
        // Example: the text becomes "5551" with the cursor at 4, and the formatter returns
        // "555-1". lenDiff is 1, so the cursor moves to 5.
        val lenDiff = formattedDigits.length - s.toString().length

        // Detach while replacing the text so the change doesn't trigger this watcher again
        et.removeTextChangedListener(this)

        et.setText(formattedDigits)
        et.setSelection(sel + lenDiff)

        et.addTextChangedListener(this)
    }
}
