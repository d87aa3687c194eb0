/*
 * Edit text that can open the soft keyboard on itself and report back-key presses seen before the
 * input method handles them. A host registers a listener, then calls openKeyboard with its
 * activity.
 */
package com.pi.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

class KeyboardAlwaysVisibleEditText(context: Context, attrs: AttributeSet) :
    AppCompatEditText(context, attrs) {

    private var keyboardListener: KeyboardListener? = null

    fun setKeyboardListener(keyboardListener: KeyboardListener) {
        this.keyboardListener = keyboardListener
    }

    fun openKeyboard(activity: Activity) {
        this.requestFocus()
        val imm: InputMethodManager? =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {

        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyboardListener != null) {
                keyboardListener?.let {
                    it.onKeyboardDismissed()
                }
            }
        }
        // Returning false leaves the back key unconsumed, so the keyboard still closes normally
        // after the callback.
        return false
    }

    interface KeyboardListener {
        fun onKeyboardDismissed()
    }
}
