/*
 * Base fragment, typed by its host activity A, that sets the action bar title and up arrow each
 * time it resumes. Two public flags let callers opt out: disableFragmentAnimations swaps any
 * transition for a zero-length animation, and disableActionBarOverride leaves the action bar
 * alone.
 */
package com.pi.happyhourhere

import android.view.animation.Animation

import androidx.fragment.app.Fragment

import com.pi.happyhourhere.analytics.AnalyticsManager

abstract class AbstractBaseFragment<A : AbstractBaseAppCompatActivity> : Fragment() {
    var disableFragmentAnimations: Boolean = false
    var disableActionBarOverride: Boolean = false

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? =
            if (disableFragmentAnimations) {
                // A zero-duration animation makes the enter or exit transition finish immediately.
                object : Animation() {
                }.apply { duration = 0 }
            } else {
                super.onCreateAnimation(transit, enter, nextAnim)
            }

    protected abstract fun getFragmentTitle(): String

    /**
     * Because A is erased, only the bound AbstractBaseAppCompatActivity is checked at run time,
     * and the result is null while the fragment is detached.
     */
    @Suppress("UNCHECKED_CAST")
    protected val parentActivity: A?
        get() = activity as A?

    override fun onResume() {
        super.onResume()
        if (!disableActionBarOverride) {
            parentActivity?.apply {
                supportActionBar?.apply {
                    title = getFragmentTitle()
                }
                // The up arrow shows only when the back stack holds at least one entry, so a root
                // fragment hides it.
                supportActionBar?.setDisplayHomeAsUpEnabled(supportFragmentManager.backStackEntryCount >= 1)
            }
        }
    }

    open fun getScreenNameForAnalytics(): String? = null

    private fun reportScreenViewToAnalytics() {
        getScreenNameForAnalytics()?.let { screenName ->
            AnalyticsManager.getInstance()?.reportScreenView(screenName)
        }
    }
}
