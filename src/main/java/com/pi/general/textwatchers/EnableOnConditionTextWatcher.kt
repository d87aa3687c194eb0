/*
 * After every text change, this re-evaluates the caller's condition and enables or disables each
 * target view to match.
 */
package com.pi.general.textwatchers

import android.text.Editable
import android.view.View
import com.pi.general.adapters.TextWatcherAdapter
import java.lang.ref.WeakReference

internal class EnableOnConditionTextWatcher(
    targetViews: Array<View>,
    private val predicate: () -> Boolean
) : TextWatcherAdapter() {

    /**
     * Weak references let the views be collected while the watcher is still attached; views
     * already collected are skipped.
     */
    private val targetViews: List<WeakReference<View>>

    init {
        this.targetViews = targetViews.map { WeakReference(it) }
    }

    override fun afterTextChanged(s: Editable?) {
        val isConditionMet = predicate()

        targetViews.forEach {
            it.get()?.isEnabled = isConditionMet
        }
    }
}
