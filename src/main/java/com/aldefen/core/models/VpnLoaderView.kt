/*
 * Wraps a loader view and its message label, switching the loader between VISIBLE and GONE and
 * optionally setting the message before showing it.
 */
package com.aldefen.core.models

import android.view.View
import android.widget.TextView

/**
 * just a helper to make controlling VpnLoader easier
 */

class VpnLoaderView(
    loaderView: View,
    msg: TextView
) {
    private var loaderView: View? = loaderView
    private var msgView: TextView = msg

    fun showLoader(msg: String) {
        msgView.text = msg
        showLoader()
    }

    fun showLoader() {
        loaderView!!.visibility = View.VISIBLE
    }


    fun hideLoader() {
        loaderView!!.visibility = View.GONE


    }

}
