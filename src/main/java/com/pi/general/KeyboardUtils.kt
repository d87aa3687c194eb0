/*
 * Shows and hides the soft keyboard through the system InputMethodManager, doing nothing when that
 * service is unavailable; neither method keeps any state.
 */
package com.pi.general

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    @JvmStatic
    fun toggleKeyboard(context: Context) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (inputMethodManager != null && inputMethodManager.isActive) {
            // Toggling shows the keyboard when it is hidden and hides it when it is shown.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        val currentFocusView = activity.currentFocus ?: View(activity)
        inputMethodManager?.hideSoftInputFromWindow(currentFocusView.windowToken, 0)
    }

}
