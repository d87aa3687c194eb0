/*
 * Exercises the main list screen: loading happy hours for a stored address or the device location,
 * pull to refresh, debounced search and the error dialogs. Loading is asynchronous, so the tests
 * poll with waitUntil and drive the main looper by hand when timing matters. pullToRefresh
 * reproduces a swipe by setting the indicator and invoking the layout's private listener. The
 * location tests change the permission and location provider state through Robolectric shadows
 * before the activity starts, because the screen checks that state when it is created.
 */
package com.pi.happyhourhere.main

import android.Manifest
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pi.happyhourhere.AppTest
import com.pi.happyhourhere.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTest() {

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A swipe shows the indicator, then calls the screen's listener. */
    private fun pullToRefresh(main: MainActivity): SwipeRefreshLayout {
        val layout = main.findViewById<SwipeRefreshLayout>(R.id.srlHappyHours)
        layout.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        return layout
    }

    @Test
    fun listsTheHappyHoursNearTheStoredAddress() {
        storeAddress("Gastown", 49.2840, -123.1080)
        val main = start(MainActivity::class.java).get()
        val list = loadedList(main)

        // Monday 16:00: the weekend oyster hour is left out, the nearest comes first
        assertEquals(listOf("Tap Hour", "Late Night"), names(list).take(2))
        // The list holds three rows, though only the first two names are checked.
        assertEquals(3, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertEquals("The Copper Tap", row.findViewById<TextView>(R.id.tvBusinessName).text)
        assertEquals("12 Water St", row.findViewById<TextView>(R.id.tvAddress).text)
        assertEquals("03:00 PM - 06:00 PM", row.findViewById<TextView>(R.id.tvTime).text)
        // The expected value is formatted the same way as the screen does, in the default locale,
        // so 0.0719 becomes "0.1".
        assertEquals(String.format("%.1f", 0.0719), row.findViewById<TextView>(R.id.tvDistance).text)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ivPatio).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.ivMusic).visibility)
        assertEquals("Gastown", main.findViewById<TextView>(R.id.tvLocation).text)

        // pulling to refresh loads again, here for a newly stored place
        storeAddress("Park Ln", 49.3010, -123.1410)
        pullToRefresh(main)
        // The reload is asynchronous, so the test polls until the nearest row for the new place is
        // first.
        waitUntil { names(list).firstOrNull() == "All Day Spritz" }
        assertEquals("Park Ln", main.findViewById<TextView>(R.id.tvLocation).text)
    }

    @Test
    fun showsTheServersMessageWhenItRefuses() {
        // Latitude 100 is out of range; the server's message is shown word for word.
        storeAddress("Nowhere", 100.0, 0.0)
        start(MainActivity::class.java)
        waitUntil { latestDialogMessage() != null }
        assertEquals("Bad parameter: latitude=100.0", latestDialogMessage())
    }

    @Test
    fun searchesAfterAPauseInTypingAtOnceOnSubmitAndClearsWithTheCloseButton() {
        storeAddress("Gastown", 49.2840, -123.1080)
        val main = start(MainActivity::class.java).get()
        val list = loadedList(main)
        val search = main.findViewById<SearchView>(R.id.etSearch)

        search.setQuery("night", false)
        // setQuery with submit false only starts the typing delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        // The real-time sleep gives background work a chance to finish, so the unchanged count
        // proves that no search has started after 700 ms of looper time.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, list.adapter!!.itemCount)
        // 50 ms more passes the delay, so the search fires somewhere between 700 and 750 ms after
        // typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Late Night"), names(list))

        // Submitting searches at once, without waiting for the delay.
        search.setQuery("spritz", true)
        waitUntil { names(list) == listOf("All Day Spritz") }

        search.findViewById<View>(R.id.search_close_btn).performClick()
        // The close button empties the query and reloads the full list of three rows.
        assertEquals("", search.query.toString())
        waitUntil { list.adapter!!.itemCount == 3 }

        search.setQuery("nothing like this", true)
        // A search with no matches shows the empty view.
        waitUntil { main.findViewById<View>(R.id.tvEmpty).isShown }
    }

    @Test
    fun withoutAnAddressAsksForTheLocationPermissionAndShowsTheRationaleWhenDenied() {
        // With no stored address and no granted permission, the screen asks for fine location when
        // it starts.
        val main = start(MainActivity::class.java).get()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())

        // With the rationale flag set, a denial shows the explanation dialog.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        // -1 is PackageManager.PERMISSION_DENIED.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertEquals(app.getString(R.string.error_location_permission), latestDialogMessage())

        // A refresh asks for the permission again; a second denial must clear the indicator.
        val layout = pullToRefresh(main)
        val again = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, intArrayOf(-1))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(layout.isRefreshing)
    }

    @Test
    fun withLocationOffOffersTheSystemSettings() {
        // The permission is granted, but both location providers are switched off.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val main = start(MainActivity::class.java).get()

        assertEquals(app.getString(R.string.error_location_not_available), latestDialogMessage())
        // button1 is the dialog's positive button; it opens the system settings for a result.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).nextStartedActivityForResult.intent.action)

        // A refresh while location is still off ends at once.
        assertFalse(pullToRefresh(main).isRefreshing)
    }

    @Test
    fun aFailedDeviceLocationShowsTheErrorAndAnEmptyList() {
        // With the permission granted, the test expects the location lookup to fail, which shows
        // the error and leaves the list empty.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = start(MainActivity::class.java).get()

        waitUntil { latestDialogMessage() != null }
        assertEquals(app.getString(R.string.error_location), latestDialogMessage())
        assertTrue(main.findViewById<View>(R.id.tvEmpty).isShown)
    }
}
