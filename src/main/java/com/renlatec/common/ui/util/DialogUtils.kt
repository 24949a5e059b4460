/*
 * Dialog helpers: one builds a title-less Dialog whose content view and window both fill the
 * screen, and the other dismisses a DialogFragment half a second later on the UI handler.
 */
package com.renlatec.common.ui.util

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment

import com.renlatec.common.R
import com.renlatec.common.threading.UiHandler

object DialogUtils {
    private const val TAG = "DialogUtils"

    /**
     * requestWindowFeature has to come before setContentView, which is why the title is removed
     * first; the window is sized after the content is set, and this is skipped if the dialog has
     * no window.
     */
    @JvmStatic
    fun setupFullScreenDialog(activity: Context, root: View, style: Int = R.style.FullScreenDialog): Dialog {
        val d = Dialog(activity, style)

        // disable the title bar
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // set the layout params of the root view
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        d.setContentView(root)

        // set the dialog dimensions (if possible)
        d.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // return the configured dialog
        return d
    }

    @JvmStatic
    fun setupFullScreenDialog(context: Context, view: View): Dialog = setupFullScreenDialog(context, view, R.style.FullScreenDialog)

    @JvmStatic
    fun delayedDismiss(dialogfragment: DialogFragment) {
        Log.d(
            TAG,
            "delayedDismiss() called with: dialogfragment = $dialogfragment"
        )
        // The 500 ms delay runs on the UI handler; dismissAllowingStateLoss avoids the
        // IllegalStateException a plain dismiss throws once the host's state has been saved.
        UiHandler.get().postDelayed(
            {
                Log.d(
                    TAG,
                    "delayedDismiss: dismissing $dialogfragment"
                )
                dialogfragment.dismissAllowingStateLoss()
            },
            500
        )
    }
}
