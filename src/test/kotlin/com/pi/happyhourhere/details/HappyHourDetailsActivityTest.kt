/*
 * Drives the happy hour details screen from a real click on the main list and checks what it
 * shows, the intents it starts and the state it keeps. openTapHour stores a Gastown address, loads
 * the list and follows the first row, which the tests expect to be the Copper Tap's Tap Hour. menu
 * forces a layout of the menu RecyclerView so that its rows exist and can be read. The tests cover
 * tab switching across recreation, dialing, directions, going back and an SMS invite built from a
 * date and time picker.
 */
package com.pi.happyhourhere.details

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bugsnag.android.Bugsnag
import com.pi.happyhourhere.AppTest
import com.pi.happyhourhere.R
import com.pi.happyhourhere.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class HappyHourDetailsActivityTest : AppTest() {

    /** Opens the first row of the list near the Copper Tap, Tap Hour. */
    private fun openTapHour(): ActivityController<HappyHourDetailsActivity> {
        storeAddress("Gastown", 49.2840, -123.1080)
        val main = start(MainActivity::class.java).get()
        loadedList(main).getChildAt(0).performClick()
        return follow(main, HappyHourDetailsActivity::class.java)
    }

    /**
     * Lists the item names of the menu rows that are currently laid out.
     */
    private fun menu(details: HappyHourDetailsActivity): List<String> {
        val list = details.findViewById<RecyclerView>(R.id.rvMenu)
        // Without measure and layout the RecyclerView creates no children and childCount stays 0;
        // only rows that fit in 1000 by 1000 pixels are returned.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvItemName).text.toString() }
    }

    @Test
    fun showsTheHappyHourWithItsDrinksFirstAndTheFoodTab() {
        val controller = openTapHour()
        val details = controller.get()
        assertEquals("The Copper Tap", details.findViewById<TextView>(R.id.tvBusinessName).text)
        assertEquals("A taproom with twenty beers on tap.", details.findViewById<TextView>(R.id.tvDescription).text)
        assertEquals("604-555-0101", details.findViewById<TextView>(R.id.tvPhone).text)
        assertEquals("03:00 PM - 06:00 PM", details.findViewById<TextView>(R.id.tvTime).text)
        assertEquals(View.GONE, details.findViewById<View>(R.id.ivMusic).visibility)
        assertNotNull(details.findViewById<ImageView>(R.id.ivHeader).drawable)
        assertTrue(details.findViewById<View>(R.id.bDrinks).isSelected)
        assertEquals(listOf("House Lager", "Pale Ale"), menu(details))
        // A Bugsnag breadcrumb records which happy hour id was opened.
        assertTrue(Bugsnag.getClient().breadcrumbs.any { it.metadata["message"] == "Details for HH: 1" })

        details.findViewById<View>(R.id.bFood).performClick()
        assertEquals(listOf("Fries"), menu(details))
        assertEquals(details.getString(R.string.details_food), details.findViewById<TextView>(R.id.tvListHeader).text)

        // Recreating the activity must keep the Food tab selected and its list shown.
        controller.recreate()
        assertTrue(controller.get().findViewById<View>(R.id.bFood).isSelected)
        assertFalse(controller.get().findViewById<View>(R.id.bDrinks).isSelected)
        assertEquals(listOf("Fries"), menu(controller.get()))
    }

    @Test
    fun opensTheDialerDirectionsAndGoesBack() {
        val details = openTapHour().get()
        details.findViewById<View>(R.id.tvPhone).performClick()
        val dial = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:604-555-0101", dial.dataString)

        details.findViewById<View>(R.id.tvAddress).performClick()
        // The directions use the venue's own coordinates, not the stored search address.
        assertEquals("http://maps.google.com/maps?daddr=49.284,-123.109", shadowOf(details).nextStartedActivity.dataString)

        details.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(details.isFinishing)
    }

    @Test
    fun invitesFriendsBySmsForAPickedDateAndTime() {
        val details = openTapHour().get()
        details.findViewById<View>(R.id.bInviteFriends).performClick()
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based, so 11 is December, which matches "Dec 18, 2026"
        // in the SMS body.
        datePicker.updateDate(2026, 11, 18)
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The time picker is posted after the date is confirmed, so the looper must run before it
        // exists.
        shadowOf(Looper.getMainLooper()).idle()

        val timePicker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // it starts at the happy hour's start, 03:00 PM
        assertEquals(15, shadowOf(timePicker).hourOfDay)
        assertEquals(0, shadowOf(timePicker).minute)
        // 16:30 shows up in the body as "4:30 PM".
        timePicker.updateTime(16, 30)
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val sms = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        // The smsto: URI has no number, so the recipients are left to the user.
        assertEquals("smsto:", sms.dataString)
        val body = sms.getStringExtra("sms_body")!!
        listOf(details.getString(R.string.app_store_link), "The Copper Tap", "12 Water St",
            "https://maps.google.com/?q=49.284,-123.109", "Dec 18, 2026 4:30 PM").forEach {
            assertTrue("$it in $body", body.contains(it))
        }
    }
}
