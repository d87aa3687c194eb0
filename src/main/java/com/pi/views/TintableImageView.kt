/*
 * Image view that recolors its image to follow its drawable state, using a color list from the
 * tiv_tint attribute. The list is loaded once at construction; afterwards each state change
 * re-resolves the color and applies it as a color filter, but only when the list varies by state.
 */
package com.pi.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class TintableImageView : AppCompatImageView {

    private var tint: ColorStateList? = null

    /**
     * Reads no attributes, so tint stays null and no filter is ever set.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context, attrs, defStyle)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // Load attributes

        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.TintableImageView, defStyle, 0
        )

        tint = array.getColorStateList(R.styleable.TintableImageView_tiv_tint)

        array.recycle()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()

        if (tint != null && tint!!.isStateful) {
            updateTintColor()
        }
    }

    private fun updateTintColor() {
        val color = tint?.getColorForState(drawableState, 0)
        color?.let { setColorFilter(it) }
    }
}
