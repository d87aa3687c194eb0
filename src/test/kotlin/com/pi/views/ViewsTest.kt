/*
 * Tests the shared views library directly in a bare Activity: the keyboard-back callback of the
 * edit text, the state-driven tint, the build info debug panel and the list divider. Each view is
 * built in code with attributes from Robolectric's builder, with no app screen involved. The
 * divider test lays out a fixed three-row RecyclerView and reads each row's offsets.
 */
package com.pi.views

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pi.views.recyclerview.DividerItemDecoration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewsTest {

    /**
     * A plain activity that serves only as the context and content host for the views.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun backOnTheKeyboardIsReported() {
        val field = KeyboardAlwaysVisibleEditText(activity, Robolectric.buildAttributeSet().build())
        var dismissed = 0
        field.setKeyboardListener(object : KeyboardAlwaysVisibleEditText.KeyboardListener {
            override fun onKeyboardDismissed() {
                dismissed++
            }
        })
        // Only the back key is reported: one back and one A key give a count of 1.
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        field.onKeyPreIme(KeyEvent.KEYCODE_A, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A))
        assertEquals(1, dismissed)
    }

    @Test
    fun tintFollowsTheViewsState() {
        // Sets the tint attribute to a color state list so that the tint changes with the view's
        // state.
        val attributes = Robolectric.buildAttributeSet().addAttribute(R.attr.tiv_tint, "@android:color/primary_text_light").build()
        val image = TintableImageView(activity, attributes)
        val tint = activity.getColorStateList(android.R.color.primary_text_light)
        image.isEnabled = false
        // The filter must be the state list's color for the current drawable state, in SRC_ATOP
        // mode; checking both disabled and enabled shows that it follows state changes.
        assertEquals(PorterDuffColorFilter(tint.getColorForState(image.drawableState, 0), PorterDuff.Mode.SRC_ATOP), image.colorFilter)
        image.isEnabled = true
        assertEquals(PorterDuffColorFilter(tint.getColorForState(image.drawableState, 0), PorterDuff.Mode.SRC_ATOP), image.colorFilter)
    }

    @Test
    fun debugModuleHidesTheServerRowWithoutAServer() {
        val container = FrameLayout(activity)
        val view = ExtraBuildInfoDebugModule("main", "4237b15").onCreateView(LayoutInflater.from(activity), container)
        assertEquals("main", view.findViewById<TextView>(R.id.mod_tv_branch_value).text)
        assertEquals("4237b15", view.findViewById<TextView>(R.id.mod_tv_commit_value).text)
        // With no server given, the server row is hidden.
        assertEquals(View.GONE, view.findViewById<View>(R.id.mod_tv_server_value).visibility)
        // A third argument supplies the server, which is then shown.
        val withServer = ExtraBuildInfoDebugModule("main", "4237b15", "http://127.0.0.1/").onCreateView(LayoutInflater.from(activity), container)
        assertEquals("http://127.0.0.1/", withServer.findViewById<TextView>(R.id.mod_tv_server_value).text)
    }

    @Test
    fun dividersGoBetweenRowsOnly() {
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context).apply { text = "row" }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
            override fun getItemCount() = 3
        }
        val divider = DividerItemDecoration(activity, com.pi.happyhourhere.R.drawable.divider)
        list.addItemDecoration(divider)
        activity.setContentView(list)
        // Exact sizes make the RecyclerView lay out all three rows, so each one has a child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 300, 600)

        // Only the bottom offset of each row is kept, which is where the divider's space goes.
        val offsets = (0 until list.childCount).map { i ->
            Rect().also { divider.getItemOffsets(it, list.getChildAt(i), list, RecyclerView.State()) }.bottom
        }
        assertEquals(3, offsets.size)
        assertTrue(offsets[0] > 0)
        // The first two rows get the same positive space and the last row gets none.
        assertEquals(listOf(offsets[0], offsets[0], 0), offsets)
    }
}
