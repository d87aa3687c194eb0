/*
 * Fades a view in as an AppBarLayout nears full collapse, and hides it once when the layout
 * scrolls back out of range; isShowing stops repeated hides.
 */
package com.pi.general.AppBar

import android.view.View

import com.google.android.material.appbar.AppBarLayout
import com.pi.general.hide
import com.pi.general.show

class AlphaOffsetChangedListener(private val view: View, private val threshold: Float) :
    AppBarLayout.OnOffsetChangedListener {

    private var isShowing = false

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // change is the number of pixels left before full collapse; for example, threshold 100
        // with 25 px left gives alpha 0.75.
        val change: Float = (appBarLayout.totalScrollRange + verticalOffset).toFloat()

        when {
            change <= threshold -> {
                isShowing = true
                view.alpha = 1 - change/threshold
                view.show()
            }
            isShowing -> {
                isShowing = false
                view.alpha = 0f
                view.hide()
            }
        }
    }
}
