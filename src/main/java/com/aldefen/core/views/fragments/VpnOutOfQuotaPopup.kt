/*
 * Builds a full-screen dialog from a layout and sends its three buttons to a PopupListener that
 * the host sets through initListener. The X and close buttons both report a close and dismiss the
 * dialog. A back press or an outside cancel also reports a close, through onCancel. The support
 * button only reports to the listener and leaves dismissal to the host. Listener calls are skipped
 * while no listener is set.
 */
package com.aldefen.core.views.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.aldefen.core.R

/**
 * Show the VPN out-of-quota UI in a full-screen dialog.
 */
class VpnOutOfQuotaPopup: DialogFragment() {
    lateinit var mDialog: Dialog

    var mListener: PopupListener? = null

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        mListener?.onCloseBtnClicked()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val contentView =
                LayoutInflater.from(context).inflate(R.layout.aldefen_myp_out_of_quota_popup, null)
        // The non-null asserts require the layout to contain all three ids, and a missing one
        // throws while the dialog is being created.
        val xBtn: ImageView = contentView.findViewById(R.id.xBtn)!!
        xBtn.setOnClickListener {
            onCloseDialog()
        }

        val closeBtn: Button = contentView.findViewById(R.id.closeBtn)!!
        closeBtn.setOnClickListener {
            onCloseDialog()
        }

        val contactSupportBtn: Button = contentView.findViewById(R.id.supportBtn)!!
        contactSupportBtn.setOnClickListener {
            mListener?.onSupportBtnClicked()
        }

        mDialog = Dialog(requireActivity(), com.renlatec.common.R.style.RenlaTecDialog)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Both the content view and the window are set to MATCH_PARENT, so the dialog fills the
        // screen instead of wrapping its content.
        contentView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        mDialog.setContentView(contentView)
        mDialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )

        return mDialog
    }

    private fun onCloseDialog() {
        mListener?.onCloseBtnClicked()
        dismiss()
    }

    fun initListener(listener: PopupListener) {
        this.mListener = listener
    }

    interface PopupListener {
        fun onCloseBtnClicked()
        fun onSupportBtnClicked()
    }
}
