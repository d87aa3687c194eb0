/*
 * Robolectric tests of the text watchers on a single EditText. Characters are typed one at a time
 * at the cursor, so each watcher sees edits the way a keyboard would make them. The currency test
 * changes the default Locale, and @After restores the one saved when the test instance was built.
 */
package com.pi.general

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.pi.general.textwatchers.ClearErrorTextWatcher
import com.pi.general.textwatchers.CustomPhoneTextWatcher
import com.pi.general.textwatchers.EnableOnConditionTextWatcher
import com.pi.general.textwatchers.ImperialHeightTextWatcher
import com.pi.general.textwatchers.PrefixTextWatcher
import com.pi.general.textwatchers.UniversalCurrencyTextWatcher
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextWatchersTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val field = EditText(activity)
    /**
     * JUnit builds a new instance for each test, so this captures the locale before that test
     * changes it.
     */
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    /**
     * Each character is inserted at selectionEnd in its own call, which fires the watchers once
     * per character and follows the cursor after any reformatting.
     */
    private fun type(text: String) = text.forEach { field.text.insert(field.selectionEnd, it.toString()) }

    @Test
    fun phoneNumbersAreFormattedAsTyped() {
        // The formatter passed in groups digits in threes joined by hyphens, so 6045550 becomes
        // 604-555-0.
        field.addTextChangedListener(CustomPhoneTextWatcher(field) { it.chunked(3).joinToString("-") })
        type("6045550")
        assertEquals("604-555-0", field.text.toString())
        // The cursor must stay at the end after each reformat, or the next typed digit would land
        // in the middle.
        assertEquals(field.text.length, field.selectionEnd)
    }

    @Test
    fun currencyShiftsDigitsInAsCentsAndRevertsWhatTheFormatWouldRound() {
        Locale.setDefault(Locale.US)
        field.addTextChangedListener(UniversalCurrencyTextWatcher(field))
        // Each digit shifts in from the right as cents: 1, 12, 123 and 1234 read as 0.01, 0.12,
        // 1.23 and 12.34.
        type("1234")
        assertEquals("$12.34", field.text.toString())
        // 6 is the position just after the last digit of the six-character "$12.34".
        assertEquals(6, field.selectionEnd)

        Locale.setDefault(Locale.JAPAN)
        // The text is set before the watcher is added, so it is not formatted. Only the appended
        // digit goes through the watcher.
        val yen = EditText(activity).apply { setText("￥12") }
        yen.addTextChangedListener(UniversalCurrencyTextWatcher(yen))
        yen.text.append("3")
        // Yen formats with no fraction digits, so shifting the digit in as cents gives a value the
        // format would round, and the test expects zero instead.
        assertEquals("￥0", yen.text.toString())
    }

    @Test
    fun heightsGetFootAndInchMarksWithInchesBelowTwelve() {
        field.addTextChangedListener(ImperialHeightTextWatcher(field))
        type("5")
        // A single digit already gets the foot mark.
        assertEquals("5'", field.text.toString())
        type("13")
        // Typing 1 then 3 would make 13 inches. The expected 11 shows inches are held below
        // twelve.
        assertEquals("5'11\"", field.text.toString())
        // backspace over the inch mark takes the digit before it too
        field.text.delete(field.length() - 1, field.length())
        assertEquals("5'1\"", field.text.toString())
        field.text.clear()
        // Clearing the field leaves no stray marks behind.
        assertEquals("", field.text.toString())
    }

    @Test
    fun prefixComesBackWhenEditedAway() {
        field.setText("+1 604")
        // The field already starts with the prefix when the watcher is attached.
        field.addTextChangedListener(PrefixTextWatcher(field, "+1 "))
        field.text.delete(0, 2)
        // The delete cuts into the prefix. The watcher puts back only the prefix, dropping the
        // digits that followed, and the cursor lands right after it.
        assertEquals("+1 ", field.text.toString())
        assertEquals(3, field.selectionEnd)
    }

    @Test
    fun editsClearTheErrorAndEnableTheTargetsOnTheCondition() {
        val button = Button(activity)
        field.error = "Required"
        field.addTextChangedListener(ClearErrorTextWatcher(field))
        // Both watchers run on every edit of the field, and the condition reads the field's
        // current text.
        field.addTextChangedListener(EnableOnConditionTextWatcher(arrayOf(button)) { field.text.length >= 3 })
        type("ab")
        assertNull(field.error)
        // A button starts enabled, so after two characters the watcher has disabled it because the
        // length-3 condition fails.
        assertFalse(button.isEnabled)
        type("c")
        assertTrue(button.isEnabled)
    }
}
