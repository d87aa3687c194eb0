/*
 * Robolectric tests of the click helpers, the delayed search listener and DialogController, timed
 * by the main looper's clock, which idleFor moves forward. Each test posts clicks, queries or
 * dialogs on views of a freshly built activity, advances time and then checks counts or shown
 * dialogs.
 */
package com.pi.general

import android.os.Looper
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ClicksAndDialogsTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Moves the main looper's clock forward by the given time and runs the tasks that come due, so
     * delays are tested without waiting in real time.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun debouncedClicksIgnoreRepeatsWithinTheInterval() {
        val view = View(activity)
        var clicks = 0
        // With a 200 ms interval, the second click right after the first lands inside the window
        // and is dropped.
        view.setOnDebouncedClickListener(200) { clicks++ }
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)
        // both the wall clock gate shared by all listeners and the view's own uptime gate pass
        Thread.sleep(201)
        // 201 ms is the first whole millisecond past the 200 ms interval, on the real clock and on
        // the looper's clock alike.
        idleFor(201)
        view.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun hapticClicksGiveFeedbackThenAct() {
        val view = View(activity)
        var clicked = false
        view.setOnHapticClickListener { clicked = true }
        view.performClick()
        assertTrue(clicked)
        // The shadow records the constant passed to performHapticFeedback, so this checks which
        // kind of feedback was given.
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(view).lastHapticFeedbackPerformed())
    }

    @Test
    fun delayedSearchRunsAfterThePauseAndEmptyTextSearchesForNull() {
        val searchView = SearchView(activity)
        val searches = mutableListOf<String?>()
        searchView.setOnQueryTextListener(DelayedQueryTextListener(searchView, 500) { searches.add(it) })
        searchView.setQuery("a", false)
        searchView.setQuery("ab", false)
        // At 499 ms after the last edit nothing has run. "a" was replaced by "ab" before the pause
        // ended, so only one search runs, at 500.
        idleFor(499)
        assertTrue(searches.isEmpty())
        idleFor(1)
        assertEquals(listOf<String?>("ab"), searches)
        searchView.setQuery("", false)
        // Submitting runs the search at once. The 1000 ms idle after it shows that the empty text
        // set just before left no delayed search behind.
        searchView.setQuery("abc", true)
        assertEquals(listOf("ab", "abc"), searches)
        idleFor(1000)
        assertEquals(listOf("ab", "abc"), searches)
        searchView.setQuery("", false)
        idleFor(500)
        // Clearing the text and then waiting the full pause reports null rather than an empty
        // string.
        assertEquals(listOf("ab", "abc", null), searches)
    }

    @Test
    fun dialogControllerShowsOneDialogAtATime() {
        var dismissed = false
        val first = SimpleDialogFragment.newInstance().setOnDismissListener { dismissed = true }
        first.getDialogBuilder(activity).setMessage("first")
        val second = SimpleDialogFragment.newInstance()
        second.getDialogBuilder(activity).setMessage("second")

        DialogController.getInstance().show(first, activity.supportFragmentManager, "first")
        DialogController.getInstance().show(second, activity.supportFragmentManager, "second")
        // idleFor(0) runs only the tasks already due, such as the fragment transactions posted by
        // show.
        idleFor(0)
        // The second show is refused while the first dialog is up, so only one dialog has been
        // shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        first.dismiss()
        idleFor(0)
        assertTrue(dismissed)
        DialogController.getInstance().show(second, activity.supportFragmentManager, "second")
        idleFor(0)
        // The second dialog appears only after show is called again for it. getShownDialogs counts
        // every dialog ever shown, hence 2.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        second.dismiss()
        idleFor(0)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aDialogThatIsNotRetainedIsLeftOutWhenItsScreenIsRecreated() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val fragment = SimpleDialogFragment.newInstance(shouldRetainInstanceState = false)
        fragment.getDialogBuilder(controller.get()).setMessage("once")
        fragment.show(controller.get().supportFragmentManager, "once")
        idleFor(0)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // recreate destroys the activity and builds a new one from its saved state. The count
        // staying at 1 shows that no dialog was made again for the new activity.
        controller.recreate()
        idleFor(0)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
