/*
 * Keeps at most one SimpleDialogFragment shown at a time through a shared process-wide instance.
 * show() sets a busy flag before showing and clears it when the dialog's lifecycle reaches
 * ON_DESTROY, so further show() calls are ignored while a dialog is alive. openDialog attaches
 * dismiss and cancel listeners and then delegates to show().
 */
package com.pi.general

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class DialogController {

    companion object {
        private var instance: DialogController? = null

        @JvmStatic
        fun getInstance(): DialogController {
            if (instance == null) {
                instance = DialogController()
            }
            return instance!!
        }
    }

    private var isDialogOpen = false

    fun show(dialog: SimpleDialogFragment, fragmentManager: FragmentManager, tag: String) {
        // A second request made while a dialog is open returns silently; the new dialog is
        // dropped, not queued.
        if (isDialogOpen) return

        isDialogOpen = true

        // The observer clears the flag when the dialog is destroyed and then removes itself, so
        // each show() leaves no observer behind.
        dialog.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDialogDestroyed() {
                isDialogOpen = false
                dialog.lifecycle.removeObserver(this)
            }
        })

        try {
            dialog.show(fragmentManager, tag)
        } catch (exception: Exception) {
            isDialogOpen = false
            throw exception
        }
    }

    /**
     * Deprecated in favor of the above show which handles onDismiss and onCancel for you by setting it in the fragment
     */
    @Deprecated(
        "Deprecated in favor of simpler show() method that handles onDismiss and onClick without having to replace them here",
        ReplaceWith("show(dialog, fragmentManager, tag)")
    )
    fun openDialog(activity: AppCompatActivity,
                   dialog: SimpleDialogFragment,
                   tag: String,
                   onDismissListener: DialogInterface.OnDismissListener?,
                   onCancelListener: DialogInterface.OnCancelListener?) {

        dialog.setOnDismissListener(onDismissListener)
        dialog.setOnCancelListener(onCancelListener)

        val supportFragmentManager = activity.supportFragmentManager
        show(dialog, supportFragmentManager, tag)
    }

}
