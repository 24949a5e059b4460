/*
 * Shows the out-of-quota dialog fragment inside its own activity, reading the VPN entry point from
 * the launching intent. When the fragment attaches, the activity gives it a listener whose close
 * and support handlers log an analytics event tagged with that entry point and then finish the
 * activity. The support path also notifies the view model first. The dialog is only added on a
 * fresh start, because a restored instance brings its fragment back and the attach hook wires the
 * listener again.
 */
package com.aldefen.core.views.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.renlatec.common.analytics.model.AnalyticsManager
import com.renlatec.common.locale.view.RenlaTecBaseActivity
import com.renlatec.common.util.RenlaTecUiUtils
import com.aldefen.core.utils.VpnAnalyticsUtils
import com.aldefen.core.utils.VpnConstants.VpnDoor
import com.aldefen.core.viewmodel.VpnViewModel
import com.aldefen.core.views.fragments.VpnOutOfQuotaPopup

/**
 * A popup activity to show the VPN out-of-quota dialog to users
 */
class VpnOutOfQuotaPopupActivity : RenlaTecBaseActivity() {

    lateinit var mCurrentVpnDoor: VpnDoor
    var mVpnViewModel: VpnViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The launching intent must carry a VpnDoor under EXTRA_VPN_DOOR, because the non-null
        // cast throws otherwise.
        mCurrentVpnDoor = intent.getSerializableExtra(EXTRA_VPN_DOOR) as VpnDoor

        if (savedInstanceState == null) {
            RenlaTecUiUtils.showDialogWithTransition(this, VpnOutOfQuotaPopup(), "")
        }
        mVpnViewModel = ViewModelProvider(this).get(VpnViewModel::class.java)
    }

    /**
     * This also runs for the fragment restored after the activity is recreated, so the listener is
     * attached again each time.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        (fragment as VpnOutOfQuotaPopup).initListener(object : VpnOutOfQuotaPopup.PopupListener {
            override fun onCloseBtnClicked() {
                analyticsReport("popup_closed")
                finish()
            }

            override fun onSupportBtnClicked() {
                mVpnViewModel?.onContactSupportClicked()
                analyticsReport("support_btn_clicked")
                finish()
            }
        })
    }

    /**
     * Builds an event that always has action_taken and has a source entry only when getModule
     * returns a value for the current door.
     */
    private fun analyticsReport(actionTaken: String) {
        val bundle = Bundle()
        mCurrentVpnDoor?.apply {
            VpnAnalyticsUtils.getModule(this)?.apply {
                bundle.putString("source", this)
            }
        }
        bundle.putString("action_taken", actionTaken)
        AnalyticsManager.getInstance().logEvent(VpnAnalyticsUtils.VPN_QUOTA_POPUP, bundle)
    }

    companion object {
        const val EXTRA_VPN_DOOR = "vpn_door"
    }
}
