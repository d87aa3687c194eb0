/*
 * Extensions for Android views: visibility getters and setters, fades that keep the view VISIBLE
 * while ViewCompat animates its alpha and set the final visibility at the end, rendering a view
 * into a bitmap, and click listeners that add haptic feedback or debouncing.
 */
package com.pi.general

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.HapticFeedbackConstants
import android.view.View

import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter

/**
 * Default fade length in milliseconds for the animate functions below.
 */
const val ANIMATION_DURATION = 300L

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

val View.isGone: Boolean
    get() = visibility == View.GONE

val View.isInvisible: Boolean
    get() = visibility == View.INVISIBLE

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.toggleVisibility(isVisible: Boolean) {
    visibility = when (isVisible) {
        true -> View.VISIBLE
        else -> View.GONE
    }
}

fun View.toggleInvisibility(isVisible: Boolean) {
    visibility = when (isVisible) {
        true -> View.VISIBLE
        else -> View.INVISIBLE
    }
}

@JvmOverloads
fun View.animateVisible(animationDurationMsec: Long = ANIMATION_DURATION) {
    visibility = View.VISIBLE
    // withLayer draws the view through a hardware layer during the fade, and alpha rises from its
    // current value to 1.
    ViewCompat.animate(this).withLayer().alpha(1f)
        .setDuration(animationDurationMsec).setListener(object :
            ViewPropertyAnimatorListenerAdapter() {
            override fun onAnimationEnd(view: View?) {
                super.onAnimationEnd(view)
            }
        })
}

@JvmOverloads
fun View.animateInvisible(animationDurationMsec: Long = ANIMATION_DURATION) {
    // The view stays visible while fading out; INVISIBLE is applied only when the animation ends,
    // so it keeps its layout space, whereas animateGone frees it.
    visibility = View.VISIBLE
    ViewCompat.animate(this).withLayer().alpha(0f)
        .setDuration(animationDurationMsec).setListener(object :
            ViewPropertyAnimatorListenerAdapter() {
            override fun onAnimationEnd(view: View?) {
                super.onAnimationEnd(view)
                visibility = View.INVISIBLE
            }
        })
}

@JvmOverloads
fun View.animateGone(animationDurationMsec: Long = ANIMATION_DURATION) {
    visibility = View.VISIBLE
    ViewCompat.animate(this).withLayer().alpha(0f)
        .setDuration(animationDurationMsec).setListener(object :
            ViewPropertyAnimatorListenerAdapter() {
            override fun onAnimationEnd(view: View?) {
                super.onAnimationEnd(view)
                visibility = View.GONE
            }
        })
}

fun View.getBitmapFromView(): Bitmap {
    // Uses the current width and height, so a view not yet laid out has zero size and createBitmap
    // throws.
    val returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    this.layout(left, top, right, bottom)
    this.draw(Canvas(returnedBitmap))

    return returnedBitmap
}

fun View.setOnHapticClickListener(hapticEffect: Int = HapticFeedbackConstants.VIRTUAL_KEY, onClickAction: (View) -> Unit) {
    this.setOnClickListener(object : View.OnClickListener{
        override fun onClick(view: View) {
            // Haptic feedback is enabled on the clicked view first so that performHapticFeedback
            // is not skipped for a view that had it turned off.
            view.isHapticFeedbackEnabled = true
            view.performHapticFeedback(hapticEffect)
            onClickAction(view)
        }
    })
}

/**
 * onClickAction runs through DebouncedOnClickListener's onDebouncedClick with the given minimum
 * interval.
 */
fun View.setOnDebouncedClickListener(minimumIntervalMsec: Long = DebouncedOnClickListener.DEFAULT_DEBOUNCE_TIME, onClickAction: (View) -> Unit) {
    this.setOnClickListener(object : DebouncedOnClickListener(minimumIntervalMsec){
        override fun onDebouncedClick(view: View) {
            onClickAction.invoke(view)
        }
    })
}
