/*
 * Robolectric tests of view extension helpers, the app bar fade listener, bottom sheet and
 * keyboard helpers, system bar setup, color animation and the Rx helpers. Timed parts move the
 * main looper forward with idleFor or idle. The Rx part counts outcomes across Singles that
 * succeed, fail or never finish.
 */
package com.pi.general

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pi.general.AppBar.AlphaOffsetChangedListener
import com.pi.general.animation.AnimateColorUtil
import com.pi.general.rx.RxManagedAnimation
import com.pi.general.rx.disposeWith
import com.pi.general.rx.doOnUnsuccessful
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewHelpersTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun visibilityAndTextHelpers() {
        val text = TextView(activity)
        // Text made only of spaces hides the view as GONE. Null with invisible = true uses
        // INVISIBLE instead.
        text.setTextOrHide("  ")
        assertTrue(text.isGone)
        text.setTextOrHide(null, invisible = true)
        assertTrue(text.isInvisible)
        text.setTextOrHide("Hi")
        assertTrue(text.isVisible)
        // toggleVisibility(false) gives GONE and toggleInvisibility(false) gives INVISIBLE, so the
        // two differ only in how the view is hidden.
        text.toggleVisibility(false)
        assertEquals(View.GONE, text.visibility)
        text.toggleInvisibility(false)
        assertEquals(View.INVISIBLE, text.visibility)

        val edit = EditText(activity).apply { setText("(604) 555-01") }
        // Only digits are kept: the brackets, space and hyphen are dropped.
        assertEquals("60455501", edit.getDigitString())
        edit.clear()
        assertTrue(edit.isNullOrBlank())

        // The TextSwitcher gets two TextViews to swap between before it can show text.
        val switcher = TextSwitcher(activity).apply { addView(TextView(activity)); addView(TextView(activity)) }
        switcher.switchText("One", shouldAnimate = false)
        assertEquals("One", switcher.text.toString())
        // This call uses the default shouldAnimate, and its text also reads back at once.
        switcher.switchText("Two")
        assertEquals("Two", switcher.text.toString())
    }

    @Test
    fun appBarOffsetFadesTheViewInWithinTheThreshold() {
        val appBar = AppBarLayout(activity)
        val title = View(activity).apply { hide() }
        val listener = AlphaOffsetChangedListener(title, 100f)
        // An offset of 50 in a 100 threshold gives alpha 0.5 and shows the view that was hidden.
        listener.onOffsetChanged(appBar, 50)
        assertEquals(0.5f, title.alpha, 0.001f)
        assertTrue(title.isVisible)
        // 150 lies past the 100 threshold, so the view is gone and its alpha is 0.
        listener.onOffsetChanged(appBar, 150)
        assertTrue(title.isGone)
        assertEquals(0f, title.alpha, 0.001f)
    }

    @Test
    fun bottomSheetStatesAndKeyboardAndSystemBar() {
        // A behavior built without any view is enough for these state checks.
        val behavior = BottomSheetBehavior<View>()
        behavior.expand()
        assertTrue(behavior.isExpanded())
        behavior.collapse()
        assertTrue(behavior.isCollapsed())
        assertFalse(behavior.isHidden())

        val field = EditText(activity)
        // The field is placed in the activity's window so that focus and the keyboard apply to it.
        activity.setContentView(CoordinatorLayout(activity).apply { addView(field) })
        field.requestFocus()
        val keyboard = activity.getSystemService(InputMethodManager::class.java)
        // The keyboard is shown first, so hiding it has a visible effect to check.
        keyboard.showSoftInput(field, 0)
        KeyboardUtils.hideKeyboard(activity)
        assertFalse(shadowOf(keyboard).isSoftInputVisible)

        SystemBarUtils.makeSystemBarTransparent(activity)
        assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, activity.window.decorView.systemUiVisibility)
        SystemBarUtils.setSystemBarColor(activity, Color.RED)
        assertEquals(Color.RED, activity.window.statusBarColor)
        // A transparent bar sets both layout flags so that content can draw under the status bar.
        // Setting a color afterwards drops LAYOUT_FULLSCREEN and keeps LAYOUT_STABLE.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, activity.window.decorView.systemUiVisibility)
    }

    @Test
    fun colorStepsInterpolateTheHue() {
        // Halfway in hue from red (0°) to green (120°) is 60°, which is yellow. Halfway in RGB
        // would be a dark olive, so this checks that the step goes through the hue.
        assertEquals(Color.YELLOW, AnimateColorUtil.getColorAtStep(Color.RED, Color.GREEN, 0.5f))
        val steps = mutableListOf<Int>()
        AnimateColorUtil.getColorAnimation(Color.RED, Color.GREEN) { steps.add(it) }.apply { duration = 100 }.start()
        // The animation runs for 100 ms and the looper is moved 200 ms, so it finishes and the
        // last value reported is the end color.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(Color.GREEN, steps.last())
    }

    @Test
    fun rxHelpers() {
        val view = View(activity)
        var done = false
        RxManagedAnimation.Coordinator.animate(RxManagedAnimation(view).setVisibility(View.GONE).build()).subscribe { done = true }
        // The visibility change takes effect at once, while completion waits for the animation.
        assertTrue(view.isGone)
        // Real sleep followed by idling the looper lets completion, which depends on elapsed time,
        // reach the subscriber.
        Thread.sleep(400)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(done)

        var unsuccessful = 0
        val disposables = CompositeDisposable()
        Single.just(1).doOnUnsuccessful { unsuccessful++ }.subscribe({}, {}).disposeWith(disposables)
        Single.error<Int>(Exception()).doOnUnsuccessful { unsuccessful++ }.subscribe({}, {}).disposeWith(disposables)
        Single.never<Int>().doOnUnsuccessful { unsuccessful++ }.subscribe({}, {}).disposeWith(disposables)
        // disposeWith adds every subscription to the composite, including ones already finished,
        // so all three are held.
        assertEquals(3, disposables.size())
        disposables.dispose()
        // doOnUnsuccessful is expected to fire on error and on disposal before a result, but not
        // on success. The success adds 0, the error adds 1, and disposing the never-ending Single
        // adds the second.
        assertEquals(2, unsuccessful)
    }
}
