package com.pi.general

import android.os.Handler
import androidx.appcompat.widget.SearchView

/**
 * Runs the search only after the query text has not changed for [delay] milliseconds.
 */
open class DelayedQueryTextListener(
    val searchView: SearchView,
    val delay: Long = DEFAULT_TEXT_DELAY,
    val onSearch: (query: String?) -> Unit
) : SearchView.OnQueryTextListener {

    companion object {
        /**
         * Even with 0, the search runs on a later handler pass, not inline.
         */
        const val DEFAULT_TEXT_DELAY: Long = 0
    }

    /**
     * Handler() binds to the constructing thread's looper, so create this on a looper thread.
     */
    private val handler: Handler = Handler()
    private var runnable: Runnable? = null

    override fun onQueryTextChange(newText: String?): Boolean {
        // Cancelling the pending search means only the last change within delay ms reaches
        // onSearch.
        handler.removeCallbacks(runnable)

        runnable = Runnable {
            executeSearch(newText)
        }
        handler.postDelayed(runnable, delay)

        return true
    }

    /**
     * Callback for pressing enter
     * When the user clicks enter, we must immediately execute the search
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        handler.removeCallbacks(runnable)
        runnable = null
        executeSearch(query)

        searchView.clearFocus()
        return true
    }

    private fun executeSearch(input: String?) {
        // Empty text is reported as null.
        if (input.isNullOrEmpty()) {
            onSearch(null)
        } else {
            onSearch(input)
        }
    }
}
