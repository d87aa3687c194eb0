/*
 * Base activity for the app's screens that turns failures into user-facing messages, shows them,
 * swaps fragments into a container and reports screen views. A throwable passes through showError
 * to getErrorMessage. That method prefers the message parsed from an HTTP error body, falls back
 * to a connection message for network exceptions, and otherwise uses a generic server message. The
 * text then goes to a snackbar when a coordinator is given, or to a dialog when it is not. The
 * slide and fade helpers both hand four animation resources to showFragment, which runs every
 * fragment swap.
 */
package com.pi.happyhourhere

import android.view.MenuItem
import android.view.View

import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.pi.general.DialogController
import com.pi.general.SimpleDialogFragment
import com.pi.happyhourhere.analytics.AnalyticsManager
import com.pi.happyhourhere.network.models.response.BaseResponse

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.HttpException

import timber.log.Timber

abstract class AbstractBaseAppCompatActivity : AppCompatActivity() {

    /**
     * The toolbar's up arrow (android.R.id.home) acts as back, but super still runs and its result
     * decides whether the event counts as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Subclasses override this to name the screen; the default null makes
     * reportScreenViewToAnalytics send nothing.
     */
    open fun getScreenNameForAnalytics(): String? = null

    // region error handling
    fun getErrorMessage(throwable: Throwable): String {
        // Stays null unless a branch below finds a message, so a failed parse, a missing body or
        // an unlisted exception type all end in the generic server message.
        var errorMessage: String? = null
        when (throwable) {
            is HttpException -> {
                // A body that cannot be read or is not valid JSON is logged and swallowed, which
                // leaves the generic message in place.
                try {
                    throwable.response().errorBody()?.let {
                        // The response body can be consumed only once, so it is read into a string
                        // before parsing.
                        val errorBody = it.string()
                        val gson = Gson()
                        // A JSON body without a message field gives null here, which also falls
                        // through to the generic text.
                        errorMessage = gson.fromJson<BaseResponse>(errorBody, BaseResponse::class.java).message
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
            is UnknownHostException,
            is ConnectException,
            is SocketTimeoutException -> {
                errorMessage = getString(R.string.error_connection)
            }
        }
        if (errorMessage == null) {
            errorMessage = getString(R.string.error_server_generic)
        }
        // The null check just above guarantees a value, so this assertion cannot throw.
        return errorMessage!!
    }

    /**
     * Logs the throwable and shows its error message in a snackbar or, without a coordinator, in a dialog
     */
    fun showError(throwable: Throwable, coordinator: CoordinatorLayout? = null) {
        Timber.e(throwable)
        showError(getErrorMessage(throwable), coordinator)
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    fun showError(@StringRes messageId: Int, coordinator: CoordinatorLayout? = null) = showError(getString(messageId), coordinator)

    fun showError(message: String, coordinator: CoordinatorLayout? = null) {
        if (coordinator != null) {
            showSnackbar(coordinator, message)
        } else {
            val dialog = SimpleDialogFragment.newInstance(true, true)
            dialog.getDialogBuilder(this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
            // The dialog is shown through DialogController under the tag ERROR rather than
            // directly.
            DialogController.getInstance().show(dialog, supportFragmentManager, "ERROR")
        }
    }

    /**
     * Without a listener, the action only dismisses the snackbar, which is why the label defaults
     * to the dismiss string; a supplied listener replaces that dismissal.
     */
    fun showSnackbar(coordinator: CoordinatorLayout, message: String, length: Int = Snackbar.LENGTH_LONG, onClickListener: View.OnClickListener? = null, actionString: String = getString(R.string.dismiss)) {
        val snackbar = Snackbar.make(coordinator, message, length)
        if (onClickListener != null) {
            snackbar.setAction(actionString, onClickListener)
        } else {
            snackbar.setAction(actionString) { snackbar.dismiss() }
        }
        snackbar.show()
    }
    //endregion

    //region fragments
    fun showFragmentSlide(fragment: AbstractBaseFragment<*>, @IdRes contentId: Int, shouldAddToBackstack: Boolean = true) {
        // Pushing enters from the right and exits left, and popping reverses this, so going back
        // slides the other way.
        showFragment(fragment, contentId, shouldAddToBackstack, R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
    }

    fun showFragmentFade(fragment: AbstractBaseFragment<*>, @IdRes contentId: Int, shouldAddToBackstack: Boolean = true) {
        showFragment(fragment, contentId, shouldAddToBackstack, android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
    }

    internal fun showFragment(fragment: AbstractBaseFragment<*>, @IdRes contentId: Int, shouldAddToBackstack: Boolean = true,
                              animIn: Int? = null, animOut: Int? = null, popAnimIn: Int? = null, popAnimOut: Int? = null) {
        val ft = supportFragmentManager.beginTransaction()
        // Custom animations are set only when all four are given; if any is null, the default
        // transition is used.
        if ((animIn != null) && (animOut != null) && (popAnimIn != null) && (popAnimOut != null)) {
            ft.setCustomAnimations(animIn, animOut, popAnimIn, popAnimOut)
        }
        if (shouldAddToBackstack) {
            // The class name serves as both the back-stack entry name and the fragment tag, and
            // pushing also turns on the up arrow.
            ft.addToBackStack(fragment.javaClass.name)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        // replace removes whatever fragment occupies contentId before adding this one, and commit
        // schedules the transaction instead of running it at once.
        ft.replace(contentId, fragment, fragment.javaClass.name).commit()
    }
    //endregion

    open fun reportScreenViewToAnalytics() {
        // Nothing is sent when there is no screen name or when the analytics manager instance is
        // null.
        getScreenNameForAnalytics()?.let { screenName ->
            AnalyticsManager.getInstance()?.reportScreenView(screenName)
        }
    }
}
