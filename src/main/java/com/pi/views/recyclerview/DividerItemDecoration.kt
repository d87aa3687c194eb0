/*
 * Spaces and draws dividers between the rows of a RecyclerView. getItemOffsets reserves the
 * drawable's intrinsic height below each row that gets a divider, and onDraw paints the drawable
 * into that gap. Both use hasDividerBelow, so the reserved space and the drawing match.
 */
package com.pi.views.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the drawable across the list between each two rows of a vertical list, none after the
 * last row.
 */
class DividerItemDecoration(context: Context, @DrawableRes dividerId: Int) : RecyclerView.ItemDecoration() {

    /**
     * The !! turns a missing drawable into a NullPointerException at construction.
     */
    private val divider: Drawable = ContextCompat.getDrawable(context, dividerId)!!

    /**
     * With 5 items, positions 0 to 3 are in range and position 4, the last, is not. NO_POSITION
     * (-1) for a child being removed is also outside the range, and a missing or empty adapter
     * gives an empty range.
     */
    private fun hasDividerBelow(child: View, parent: RecyclerView) =
        parent.getChildAdapterPosition(child) in 0 until (parent.adapter?.itemCount ?: 0) - 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (hasDividerBelow(view, parent)) divider.intrinsicHeight else 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDividerBelow(child, parent)) continue
            // Children are laid out with their margin inside the decoration inset, so the gap
            // reserved by getItemOffsets begins below the bottom margin.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            // The divider spans the list's inner width, between its left and right padding.
            divider.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + divider.intrinsicHeight)
            divider.draw(canvas)
        }
    }
}
