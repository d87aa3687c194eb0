/*
 * Tests the splash screen's timing, its hand-off to the main list and the preferences it resets on
 * start. launch resolves the app's launcher intent, checks that it targets the splash, and starts
 * it through AppTest. Time is advanced only through the main looper's clock with after. The video
 * length is set with AppHost for first launches; later launches show a still image instead.
 */
package com.pi.happyhourhere.splash

import android.os.Looper
import com.pi.happyhourhere.AppTest
import com.pi.happyhourhere.HappyHourPrefs
import com.pi.happyhourhere.R
import com.pi.happyhourhere.main.MainActivity
import java.time.Duration
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.host.AppHost

class SplashActivityTest : AppTest() {

    /**
     * Starting from the real launcher intent also checks that the manifest sends the launch to the
     * splash.
     */
    private fun launch(): ActivityController<SplashActivity> {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return start(SplashActivity::class.java, intent)
    }

    /**
     * Advances the main looper's clock and runs whatever becomes due.
     */
    private fun after(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun firstLaunchPlaysTheVideoThenOpensTheList() {
        AppHost.setSplashVideoLength(2000)
        val splash = launch().get()
        // At 1000 ms of a 2000 ms video nothing has started; by 3000 ms the list is open and the
        // first launch flag is cleared.
        after(1000)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        after(2000)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertFalse(HappyHourPrefs.isFirstLaunch.get())
    }

    @Test
    fun leavingDuringTheVideoHoldsItUntilTheReturn() {
        AppHost.setSplashVideoLength(2000)
        val controller = launch()
        after(1000)
        // Stopped halfway, the video is held: 3000 ms pass with no start.
        controller.pause().stop()
        after(3000)
        assertNull(shadowOf(controller.get()).peekNextStartedActivity())

        // After returning, the rest of the video plays and then the list opens.
        controller.restart().resume()
        after(3000)
        assertEquals(MainActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun laterLaunchesShowTheImageForThreeSeconds() {
        HappyHourPrefs.isFirstLaunch.set(false)
        val splash = launch().get()
        // The image lasts three seconds: nothing has started at 2900 ms, and at 3100 ms the list
        // has opened.
        after(2900)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        after(200)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun tappingTheLogoSkips() {
        HappyHourPrefs.isFirstLaunch.set(false)
        val splash = launch().get()
        // A tap opens the list at once; 4000 ms later no second start has followed, so the timer
        // does not fire again.
        splash.findViewById<android.view.View>(R.id.ivHere).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        after(4000)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun appStartClearsTheStoredSearchTimes() {
        HappyHourPrefs.startSearchDate.set(LocalDate(2026, 12, 20))
        HappyHourPrefs.endSearchDate.set(LocalDate(2026, 12, 21))
        HappyHourPrefs.startSearchTime.set(LocalTime(18, 0))
        HappyHourPrefs.searchAddress.set("Gastown")
        HappyHourPrefs.isFirstLaunch.set(false)
        launch()
        // after(0) runs the work that is already due without moving the clock.
        after(0)
        assertFalse(HappyHourPrefs.startSearchDate.isSet)
        assertFalse(HappyHourPrefs.endSearchDate.isSet)
        assertFalse(HappyHourPrefs.startSearchTime.isSet)
        // The search address is kept while the stored dates and time are cleared.
        assertEquals("Gastown", HappyHourPrefs.searchAddress.get())
    }
}
