/*
 * Application entry point that initialises crash reporting, location, preferences, analytics and
 * Places once per process, then registers a process-wide lifecycle observer. On every return to
 * the foreground, that observer deletes the stored search start date, start time and end date.
 */
package com.pi.happyhourhere

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication

import com.bugsnag.android.Bugsnag
import com.google.android.libraries.places.api.Places
import com.pi.happyhourhere.analytics.AnalyticsManager

class HappyHourApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()

        Bugsnag.init(this)
        Bugsnag.setReleaseStage(BuildConfig.BUGSNAG_ENVIRONMENT)
        RxLocationManager.init(this)
        HappyHourPrefs.init(this)
        AnalyticsManager.init(this)

        Places.initialize(this, getString(R.string.places_api_key))

        // ProcessLifecycleOwner sends ON_START when the first activity starts rather than for each
        // activity, so the clearing runs once per foreground return.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppForegroundListener())
    }

    class AppForegroundListener : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun clearOldSearchTimes() {
            HappyHourPrefs.startSearchDate.delete()
            HappyHourPrefs.startSearchTime.delete()
            HappyHourPrefs.endSearchDate.delete()
        }
    }
}
