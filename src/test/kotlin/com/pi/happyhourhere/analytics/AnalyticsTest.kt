/*
 * Checks that screen views, menu choices and splash video failures are reported, using a
 * Robolectric shadow that swaps FirebaseAnalytics.logEvent for a recorder. The shadow appends each
 * event name and its Bundle to one shared list, which the first test clears before reading. It
 * then drives the settings, list and details screens through the AppTest helpers start, follow,
 * storeAddress and loadedList. The second test hooks Bugsnag before the splash screen starts so
 * that the reported exception can be seen.
 */
package com.pi.happyhourhere.analytics

import android.os.Bundle
import android.os.Looper
import android.view.View
import com.bugsnag.android.Bugsnag
import com.google.firebase.analytics.FirebaseAnalytics
import com.pi.happyhourhere.AppTest
import com.pi.happyhourhere.HappyHourPrefs
import com.pi.happyhourhere.R
import com.pi.happyhourhere.details.HappyHourDetailsActivity
import com.pi.happyhourhere.main.MainActivity
import com.pi.happyhourhere.settings.SettingsActivity
import com.pi.happyhourhere.splash.SplashActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import stubs.host.AppHost

/** Records the events that reach Firebase Analytics, which has no app id to send them with here. */
@Implements(FirebaseAnalytics::class)
class RecordingFirebaseAnalytics {
    /**
     * The list lives in the companion object, so it outlives a single test, and each test must
     * clear it before counting entries.
     */
    companion object {
        val events = mutableListOf<Pair<String, Bundle>>()
    }

    /**
     * With the shadow registered, calls to FirebaseAnalytics.logEvent run this method instead, so
     * events are recorded and not sent.
     */
    @Implementation
    fun logEvent(name: String, params: Bundle) {
        events.add(name to params)
    }
}

/**
 * Registers the recorder for every test in this class.
 */
@Config(shadows = [RecordingFirebaseAnalytics::class])
class AnalyticsTest : AppTest() {

    @Test
    fun screenViewsAndMenuChoicesReachFirebaseAnalytics() {
        RecordingFirebaseAnalytics.events.clear()
        start(SettingsActivity::class.java)
        // single() fails unless opening the settings screen logs exactly one event.
        val (event, params) = RecordingFirebaseAnalytics.events.single()
        assertEquals(FirebaseAnalytics.Event.VIEW_ITEM, event)
        assertEquals("screen", params.getString(FirebaseAnalytics.Param.ITEM_CATEGORY))
        assertEquals(Analytics.SETTINGS, params.getString(FirebaseAnalytics.Param.ITEM_NAME))

        storeAddress("Gastown", 49.2840, -123.1080)
        val main = start(MainActivity::class.java).get()
        loadedList(main).getChildAt(0).performClick()
        val details = follow(main, HappyHourDetailsActivity::class.java).get()
        details.findViewById<View>(R.id.bFood).performClick()
        // Only the custom events carry the action, category and label keys.
        val actions = RecordingFirebaseAnalytics.events.filter { it.first == "happyhour_event" }.map { it.second }
        // A "Drink" action comes before the clicked "Food", so the details screen records its
        // default drinks tab on its own.
        assertEquals(listOf("Drink", "Food"), actions.map { it.getString("action") })
        assertEquals("The Copper Tap", actions.last().getString("category"))
        assertEquals("Tap Hour", actions.last().getString("label"))
        assertTrue(RecordingFirebaseAnalytics.events.any { it.second.getString(FirebaseAnalytics.Param.ITEM_NAME) == "Happy Hour Details - The Copper Tap - Tap Hour" })
    }

    @Test
    fun aVideoThatFailsIsReportedToBugsnagAndTheImageSplashShows() {
        val reported = mutableListOf<String>()
        // Returning false from the callback stops the report from being sent, while the exception
        // name is still recorded.
        Bugsnag.beforeNotify { reported.add(it.exceptionName); false }
        AppHost.setSplashVideoLength(0)
        HappyHourPrefs.isFirstLaunch.set(true)

        val splash = start(SplashActivity::class.java).get()
        // 600 ms of looper time lets the failed video reach the error path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(listOf("java.lang.ArithmeticException"), reported)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.ivBackground).visibility)
        // The image splash then needs its full three seconds before it opens the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
