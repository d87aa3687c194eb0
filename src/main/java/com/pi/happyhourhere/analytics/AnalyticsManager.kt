/*
 * Wraps Firebase Analytics in a singleton set by init. It logs screen views as view-item events
 * and custom actions as happyhour_event events. Call init once with a context, because getInstance
 * returns null until then.
 */
package com.pi.happyhourhere.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsManager(context: Context) {

    private val analytics = FirebaseAnalytics.getInstance(context)

    companion object {
        private var instance: AnalyticsManager? = null

        fun getInstance() = instance

        fun init(context: Context) {
            // Later calls keep the first instance and ignore the context they pass.
            if (instance == null) {
                instance = AnalyticsManager(context)
            }
        }
    }

    fun reportScreenView(screenName: String) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen")
            putString(FirebaseAnalytics.Param.ITEM_NAME, screenName)
        }
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
    }

    fun reportAction(category: String, action: String, label: String) {
        val bundle = Bundle().apply {
            // These are plain custom keys rather than Firebase parameter constants, so each event
            // carries three string values.
            putString("category", category)
            putString("action", action)
            putString("label", label)
        }
        analytics.logEvent("happyhour_event", bundle)
    }

}
