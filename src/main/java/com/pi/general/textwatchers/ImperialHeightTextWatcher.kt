/*
 * Formats an EditText as a feet-and-inches height, such as 5'11". Before each change it records
 * the old text. After the change it detaches itself, rebuilds the text from at most three digits,
 * writes it back with the cursor at the end and reattaches. When the text shrank, a backspace that
 * removed only a ' or " symbol also removes the digit before it, so deleting a symbol visibly
 * changes the value.
 */
package com.pi.general.textwatchers

import android.text.Editable
import android.widget.EditText
import com.pi.general.adapters.TextWatcherAdapter
import java.lang.ref.WeakReference

class ImperialHeightTextWatcher(editText: EditText) : TextWatcherAdapter() {
    private val editTextRef: WeakReference<EditText> = WeakReference(editText)
    var previousText = ""

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        super.beforeTextChanged(text, start, count, after)
        previousText = text.toString()
    }

    override fun afterTextChanged(text: Editable?) {
        super.afterTextChanged(text)

        // Detached so that the setText below does not re-enter this method.
        editTextRef.get()?.removeTextChangedListener(this)

        if (text != null) {
            val formattedText = getFormattedText(text, previousText)

            editTextRef.get()?.setText(formattedText)
            editTextRef.get()?.setSelection(formattedText.length)
        }

        editTextRef.get()?.addTextChangedListener(this)
    }

    internal fun getFormattedText(text: CharSequence, previousText: String): String {
        var digits: CharSequence = if (previousText.length > text.length) {
            getTextAfterSymbolDeletion(text, previousText)
        } else {
            text
        }

        digits = digits.replace(Regex("\\D"), "")
        // Keeps one feet digit and up to two inch digits. Inches of 12 or more are clamped to 11,
        // for example "514" becomes "511", which is shown as 5'11".
        if (digits.length > 3) {
            digits = digits.substring(0, 3)
        }

        if (digits.length == 3) {
            val secondDigitText = digits.substring(1)
            if (secondDigitText.toInt() >= 12) {
                digits = digits.replaceRange(1, digits.length, "11").toString()
            }
        }

        return if (digits.isNotEmpty()) {
            getTextWithFootAndInchesSymbols(digits)
        } else {
            ""
        }
    }

    private fun getTextAfterSymbolDeletion(
        text: CharSequence,
        previousText: CharSequence
    ): CharSequence {
        var digits = text
        var selectionStart = editTextRef.get()?.selectionStart ?: 0
        val selectionEnd = editTextRef.get()?.selectionEnd ?: 0
        // Applies only to a plain cursor after a one-character deletion. Example: deleting '"'
        // from 5'11" leaves 5'11 with the cursor at 4. previousText[4] is '"', so the 1 at index 3
        // is also removed, giving 5'1".
        if (selectionStart > 0 && selectionEnd == selectionStart) {
            val isDigitAtSelection = previousText[selectionStart].isDigit()
            if (!isDigitAtSelection) {
                digits = StringBuilder(text).deleteCharAt(selectionStart - 1).toString()
            }
        }

        return digits
    }

    private fun getTextWithFootAndInchesSymbols(digits: CharSequence): String {
        // One digit gives 5'. The inches mark is added only once there are inch digits.
        val builder = StringBuilder(digits).insert(1, "'")
        if (digits.length >= 2) {
            builder.append("\"")
        }
        return builder.toString()
    }
}
