package com.pi.general

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Dialog fragment that is a simple wrapper that
 * create a dialog, all the dialog's content is
 * handled in the dialog itself, the fragment creates
 * the dialog and removes the biggest problem with dialogs:
 * losing state!
 */
class SimpleDialogFragment : DialogFragment() {

    companion object {
        private const val KEY_SHOULD_RETAIN_INSTANCE_STATE  = "SHOULD_RETAIN_INSTANCE_STATE"
        private const val KEY_SHOULD_CANCEL_ON_TOUCH_OUTSIDE = "SHOULD_CANCEL_ON_TOUCH_OUTSIDE"

        @JvmStatic
        fun newInstance(
            shouldRetainInstanceState: Boolean = true,
            shouldCancelOnTouchOutside: Boolean = true
        ): SimpleDialogFragment {
            val fragment = SimpleDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean(KEY_SHOULD_RETAIN_INSTANCE_STATE, shouldRetainInstanceState)
            bundle.putBoolean(KEY_SHOULD_CANCEL_ON_TOUCH_OUTSIDE, shouldCancelOnTouchOutside)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Built in show() from the builder and kept across configuration changes while the instance is
     * retained.
     */
    private var dialog   : AlertDialog?         = null
    private var shouldCancelOnTouchOutside      = false
    private var dialogBuilder                   : AlertDialog.Builder?      = null
    internal var onCancelListener   : DialogInterface.OnCancelListener?         = null
    internal var onDismissListener  : DialogInterface.OnDismissListener?        = null


    /**
     * Fixes dialog seemingly disappearing but still
     * taking up layout space
     */
    override fun onDestroyView() {
        // Must run before super.onDestroyView(), which tears down the dialog.
        handleRetainInstanceIssue()
        super.onDestroyView()
    }

    // DialogFragment shows no dialog when none is returned, though its signature says otherwise
    @Suppress("RETURN_TYPE_MISMATCH_ON_OVERRIDE")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog? {
        val args = arguments
        // Both options default to true when no arguments were set.
        retainInstance = args?.getBoolean(KEY_SHOULD_RETAIN_INSTANCE_STATE, true) ?: true
        shouldCancelOnTouchOutside = args?.getBoolean(KEY_SHOULD_CANCEL_ON_TOUCH_OUTSIDE, true) ?: true

        if (dialog == null) {
            super.setShowsDialog(false)
        } else {
            // Applied here because the dialog is created in show(), before these arguments are
            // read.
            dialog!!.setCanceledOnTouchOutside(shouldCancelOnTouchOutside)
        }
        // Null when nothing was built, e.g. after a recreation without a retained instance: the
        // fragment then shows no dialog.
        return dialog
    }

    /**
     * Does nothing unless getDialogBuilder() was called first. The dialog is created before the
     * commit so that onCreateDialog finds it. commitAllowingStateLoss lets this run after state is
     * saved, though the transaction may then be lost.
     */
    override fun show(manager: FragmentManager, tag: String) {
        if (dialogBuilder != null) {
            dialog = dialogBuilder!!.create()
            manager.beginTransaction()
                .add(this, tag)
                .commitAllowingStateLoss()
        }
    }

    /**
     * The listener is called after the framework has handled the cancel.
     */
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        if (onCancelListener != null)
            onCancelListener!!.onCancel(dialog)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        if (onDismissListener != null)
            onDismissListener!!.onDismiss(dialog)
    }

    /**
     * Each call replaces the previous builder; it must be configured before show().
     */
    fun getDialogBuilder(context: Context): AlertDialog.Builder {
        dialogBuilder = AlertDialog.Builder(context)
        return dialogBuilder!!
    }

    /**
     * Clears the dismiss message of a retained dialog
     * before its view is destroyed
     */
    private fun handleRetainInstanceIssue() {
        var dialog = dialog
        if (dialog != null && retainInstance) {
            // Without a dismiss message, tearing down the view does not trigger onDismiss, which
            // would remove the retained fragment.
            dialog.setDismissMessage(null)
        }
    }

    fun setOnCancelListener(onCancelListener: DialogInterface.OnCancelListener?): SimpleDialogFragment {
        this.onCancelListener = onCancelListener
        return this
    }

    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener?): SimpleDialogFragment {
        this.onDismissListener = onDismissListener
        return this
    }

    fun removeOnCancelListener() {
        setOnCancelListener(null)
    }

    fun removeOnDismissListener() {
        setOnDismissListener(null)
    }

}
