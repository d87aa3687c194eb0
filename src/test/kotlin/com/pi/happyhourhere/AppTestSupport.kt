package com.pi.happyhourhere

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pi.happyhourhere.main.MainActivity
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import org.joda.time.DateTimeUtils
import org.joda.time.LocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.host.AppHost
import stubs.server.HappyHourServer

/**
 * The app against the stand-in server, on Monday 14 December 2026 at 16:00.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        // NetworkInstance reads the server once, so one server serves every test
        val server: String by lazy { HappyHourServer().start().also { System.setProperty("happyhour.server", it) } }
    }

    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun startServerAndFixClock() {
        server
        // statics outlive each test's app: lifecycle-process is to register its callbacks on this one
        Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized").apply { isAccessible = true }
            .let { (it.get(null) as AtomicBoolean).set(false) }
        AppHost.installProviders()
        DateTimeUtils.setCurrentMillisFixed(LocalDateTime(2026, 12, 14, 16, 0).toDateTime().millis)
    }

    @After
    fun closeScreens() {
        // DialogController lets one dialog show at a time: destroying the screens closes theirs
        controllers.reversed().forEach { it.pause().stop().destroy() }
        // the app goes to the background, so the next test's app starts anew
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        DateTimeUtils.setCurrentMillisSystem()
    }

    fun storeAddress(name: String, latitude: Double, longitude: Double) = AppHost.storeAddress(name, latitude, longitude)

    fun <A : Activity> start(type: Class<A>, intent: Intent? = null): ActivityController<A> =
        Robolectric.buildActivity(type, intent).setup().also { controllers.add(it) }

    /** Follows the activity that a screen started, as Android would. */
    fun <A : Activity> follow(from: Activity, type: Class<A>): ActivityController<A> {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return start(type, intent)
    }

    /** Runs the main looper, giving the network real time, until the condition holds. */
    fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    fun loadedList(main: MainActivity): RecyclerView {
        val list = main.findViewById<RecyclerView>(R.id.rvHappyHours)
        waitUntil { list.adapter != null || main.findViewById<TextView>(R.id.tvEmpty).isShown }
        shadowOf(Looper.getMainLooper()).idle()
        return list
    }

    fun names(list: RecyclerView) = (0 until list.childCount).map {
        list.getChildAt(it).findViewById<TextView>(R.id.tvHappyHourName).text.toString()
    }

    fun latestDialogMessage(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() ?: return null
        return dialog.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }
}
