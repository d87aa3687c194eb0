package com.pi.general.textwatchers

import android.util.Log
import android.widget.EditText
import com.pi.general.adapters.TextWatcherAdapter
import java.lang.ref.WeakReference
import java.text.NumberFormat

/**
 * A TextWatcher that formats the text of an EditText as currency for the default locale.
 * If allowRounding = false, input whose digits would change when formatted
 * is reverted to the previous value.
 * @param editText The EditText the function is being called on
 * @param allowRounding Indicates whether input may be rounded by the currency format
 */

class UniversalCurrencyTextWatcher(editText: EditText, val allowRounding: Boolean = false) : TextWatcherAdapter() {
    val editTextRef = WeakReference(editText)
    /**
     * Minor units of the text before the edit, restored when rounding is not allowed.
     */
    var previousCents = 0.0

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        super.beforeTextChanged(s, start, count, after)
        try {
            previousCents = getCents(s)
        } catch (nfe: NumberFormatException) {
            Log.e("CurrencyTextWatcher", nfe.toString())
        }
    }

    private fun getDigits(currencyString: CharSequence?): String {
        if (currencyString != null) {
            return currencyString.replace(Regex("\\D"), "")
        } else {
            return "0"
        }
    }

    /**
     * Every digit counts as cents, e.g. "$12.34" -> 1234.0.
     */
    private fun getCents(currencyString: CharSequence?): Double {
        return getDigits(currencyString).toDouble()
    }

    private fun haveSameDigits(
        firstCurrencyString: CharSequence?,
        secondCurrencyString: CharSequence?
    ): Boolean {
        // Leading zeros are stripped but one zero is kept, so "$0.05" and "5" compare equal.
        val cents1 = getDigits(firstCurrencyString).replaceFirst(Regex("^0+(?!$)"), "")
        val cents2 = getDigits(secondCurrencyString).replaceFirst(Regex("^0+(?!$)"), "")
        return cents1 == cents2
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        editTextRef.get()?.removeTextChangedListener(this)

        try {
            // A typed digit shifts in at the right: "$12.345" -> 12345 -> "$123.45".
            var cents = getCents(text)
            var formattedText =
                NumberFormat.getCurrencyInstance().format((cents / 100))

            // If the format drops digits, e.g. a currency with no minor unit turns 1234 into 12,
            // the previous value is shown instead.
            if (!allowRounding && !haveSameDigits(text, formattedText)) {
                formattedText = NumberFormat.getCurrencyInstance().format((previousCents / 100))
            }

            editTextRef.get()?.setText(formattedText)
            editTextRef.get()?.setSelection(getTextSelection(formattedText))
        } catch (nfe: NumberFormatException) {
            Log.e("CurrencyTextWatcher", nfe.toString())
        }

        // Reattached even when parsing failed and the text was left as typed.
        editTextRef.get()?.addTextChangedListener(this)
    }

    /** Return the position right after the last digit in the formatted text,
     * or 0 if it has no digits
     */
    private fun getTextSelection(text: String): Int {
        var endAt = -1
        for (i in (text.length - 1) downTo 0) {
            if (text[i].isDigit()) {
                endAt = i
                break
            }
        }

        // The caret goes after the last digit, so it sits before a trailing currency symbol; with
        // no digits it goes to 0.
        val selection = ++endAt
        if (selection < 0 || selection > text.length) {
            return text.length
        }
        return selection
    }
}
