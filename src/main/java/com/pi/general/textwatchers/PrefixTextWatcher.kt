/*
 * Keeps a fixed prefix at the start of an EditText. Whenever the text no longer starts with it,
 * the text is reset to only the prefix and the cursor is moved to the end, discarding whatever
 * else was typed.
 */
package com.pi.general.textwatchers

import android.widget.EditText
import com.pi.general.adapters.TextWatcherAdapter
import java.lang.ref.WeakReference

class PrefixTextWatcher(editText: EditText, private val prefix: String) : TextWatcherAdapter() {
    private val editText: WeakReference<EditText> = WeakReference(editText)

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (!s.toString().startsWith(prefix)) {
            editText.get()?.setText(prefix)
            editText.get()?.setSelection(editText.get()?.text?.length ?: 0)
        }
    }

}
