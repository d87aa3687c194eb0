/*
 * Extension helpers that set or test a BottomSheetBehavior's state by comparing it with the
 * library's STATE_ constants, plus a helper that forwards state changes to a lambda. Each test
 * checks one exact state, so a sheet that is still settling reports false from isExpanded until it
 * arrives.
 */
package com.pi.general

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

fun <T : View?> BottomSheetBehavior<T>.expand() {
    state = BottomSheetBehavior.STATE_EXPANDED
}

fun <T : View?> BottomSheetBehavior<T>.hide() {
    state = BottomSheetBehavior.STATE_HIDDEN
}

fun <T : View?> BottomSheetBehavior<T>.collapse() {
    state = BottomSheetBehavior.STATE_COLLAPSED
}

fun <T : View?> BottomSheetBehavior<T>.isExpanded(): Boolean {
    return state == BottomSheetBehavior.STATE_EXPANDED
}

fun <T : View?> BottomSheetBehavior<T>.isHidden(): Boolean {
    return state == BottomSheetBehavior.STATE_HIDDEN
}

fun <T : View?> BottomSheetBehavior<T>.isCollapsed(): Boolean {
    return state == BottomSheetBehavior.STATE_COLLAPSED
}

fun <T : View?> BottomSheetBehavior<T>.isDragging(): Boolean {
    return state == BottomSheetBehavior.STATE_DRAGGING
}

fun <T : View?> BottomSheetBehavior<T>.isSettling(): Boolean {
    return state == BottomSheetBehavior.STATE_SETTLING
}

/**
 * Uses setBottomSheetCallback, so the callback installed here takes the place of one set earlier.
 * Slide offsets are ignored, and only state changes reach the lambda.
 */
fun <T : View?> BottomSheetBehavior<T>.onStateChanged(onChangedCallback: (view: View, state: Int) -> Unit) {
    setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // do nothing
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            onChangedCallback(bottomSheet, newState)
        }
    })
}
