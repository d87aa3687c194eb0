/*
 * Removes an EditText's error message after any edit, so a validation error disappears once the
 * user starts correcting the field.
 */
package com.pi.general.textwatchers

import android.text.Editable
import android.widget.EditText
import com.pi.general.adapters.TextWatcherAdapter
import java.lang.ref.WeakReference

internal class ClearErrorTextWatcher(editText: EditText) : TextWatcherAdapter() {

    /**
     * Held weakly so the watcher does not keep the view alive; once it is collected, edits are
     * ignored.
     */
    private val editText: WeakReference<EditText> = WeakReference(editText)

    override fun afterTextChanged(s: Editable) {
        val et = editText.get() ?: return

        if (et.error != null) {
            et.error = null
        }
    }
}
