/*
 * Tests the search settings screen: picking dates and times, choosing a place from the Places
 * autocomplete screen, and applying or refusing the result. The helpers click views and confirm
 * the latest picker dialog, running the main looper after each step so that dialogs and posted
 * work appear in order. Robolectric does not deliver activity results, so each result is passed to
 * the waiting activity by hand with receiveResult. Applied values are read back from
 * HappyHourPrefs, and the main list is checked to reload from them.
 */
package com.pi.happyhourhere.settings

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.pi.happyhourhere.AppTest
import com.pi.happyhourhere.HappyHourPrefs
import com.pi.happyhourhere.R
import com.pi.happyhourhere.main.MainActivity
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SettingsActivityTest : AppTest() {

    /**
     * Idles after the click so that a dialog opened by the click is the latest one.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pickDate(year: Int, month: Int, day: Int) {
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Callers pass 1-based months; DatePickerDialog expects 0-based months.
        dialog.updateDate(year, month - 1, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pickTime(hour: Int, minute: Int) {
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(hour, minute)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun appliedSettingsReloadTheList() {
        storeAddress("Gastown", 49.2840, -123.1080)
        val main = start(MainActivity::class.java).get()
        val list = loadedList(main)
        main.click(R.id.ivSettings)
        val settings = follow(main, SettingsActivity::class.java).get()

        settings.click(R.id.tvSetStartDate)
        // pickDate acts on the most recent dialog, so it must follow the click that opened it.
        pickDate(2026, 12, 19)
        settings.click(R.id.tvSetEndDate)
        pickDate(2026, 12, 20)
        settings.click(R.id.tvSetStartTime)
        pickTime(17, 0)
        // December 19, 2026 is a Saturday, shown in the short weekday format.
        assertEquals("Sat, December 19", settings.findViewById<TextView>(R.id.tvSetStartDate).text)
        assertEquals("5:00 PM", settings.findViewById<TextView>(R.id.tvSetStartTime).text)

        // the location comes from the Places screen
        settings.click(R.id.etSearch)
        // The test fills three fields on the Places screen with a name, a latitude and a
        // longitude, then confirms.
        val places = follow(settings, AutocompleteActivity::class.java).get()
        places.findViewById<EditText>(android.R.id.text1).setText("Coal Harbour")
        places.findViewById<EditText>(android.R.id.text2).setText("49.2890")
        places.findViewById<EditText>(android.R.id.summary).setText("-123.1170")
        places.click(android.R.id.button1)
        // The Places result reaches the settings screen only through this manual hand-off.
        shadowOf(settings).receiveResult(places.intent, shadowOf(places).resultCode, shadowOf(places).resultIntent)
        assertEquals("Coal Harbour", settings.findViewById<EditText>(R.id.etSearch).text.toString())

        settings.click(R.id.bApply)
        assertTrue(settings.isFinishing)
        assertEquals(LocalDate(2026, 12, 19), HappyHourPrefs.startSearchDate.get())
        assertEquals(LocalTime(17, 0), HappyHourPrefs.startSearchTime.get())
        // A tolerance of 1e-9 compares the stored latitude 49.289 as a double.
        assertEquals(49.289, HappyHourPrefs.searchLat.get(), 1e-9)

        // This hands the settings result back to the main screen, which then reloads.
        shadowOf(main).receiveResult(settings.intent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        // Saturday after 17:00 near Coal Harbour: the oyster hour is on and nearest, the weekday one is not
        waitUntil { main.findViewById<TextView>(R.id.tvLocation).text == "Coal Harbour" && names(list).firstOrNull() == "Oyster Happy Hour" }
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun applyRefusesAStartDateAfterTheEndDate() {
        val settings = start(SettingsActivity::class.java).get()
        settings.click(R.id.tvSetStartDate)
        pickDate(2026, 12, 20)
        settings.click(R.id.tvSetEndDate)
        pickDate(2026, 12, 19)
        settings.click(R.id.bApply)

        // A start date after the end date is refused with a toast; the screen stays open and
        // nothing is stored.
        assertEquals(settings.getString(R.string.error_end_after_start), ShadowToast.getTextOfLatestToast())
        assertFalse(settings.isFinishing)
        assertFalse(HappyHourPrefs.startSearchDate.isSet)
    }

    @Test
    fun unappliedEditsSurviveRecreationAndClearingUnsetsThem() {
        val controller = start(SettingsActivity::class.java)
        // The icon opens the same start date picker as the text does.
        controller.get().click(R.id.ivSetStartDate)
        pickDate(2026, 12, 18)
        // A pick that has not been applied must survive recreation and show the clear icon.
        controller.recreate()
        val settings = controller.get()
        assertEquals("Fri, December 18", settings.findViewById<TextView>(R.id.tvSetStartDate).text)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.ivClearStartDate).visibility)

        settings.click(R.id.ivClearStartDate)
        // Clearing restores the placeholder text, so applying stores no start date.
        assertEquals(settings.getString(R.string.settings_set_start_date), settings.findViewById<TextView>(R.id.tvSetStartDate).text)
        settings.click(R.id.bApply)
        assertFalse(HappyHourPrefs.startSearchDate.isSet)
    }
}
