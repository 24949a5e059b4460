/*
 * Base activity for VPN screens that switch between a connected and a not-connected view, supplied
 * by the two abstract methods. After the welcome cards finish with their start button, initView
 * adds the toolbar, shows a loader and starts observing connection statuses. Each status goes
 * through the base loader handling first, then picks the view. On an authentication failure the
 * view model is asked for the server-credential outcome, and a payment-required answer opens the
 * out-of-quota popup.
 */
package com.aldefen.core.views.activities.base;

import android.content.Intent;
import android.os.Bundle;

import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.views.welcome_cards.RenlaTecBaseWelcomeCardsHelper;
import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.models.VpnStatus;
import com.aldefen.core.network.VpnNetworkConstants;
import com.aldefen.core.viewhelper.VpnUiHelper;
import com.renlatec.common.ui.views.welcome_cards.RenlaTecWelcomeCardStackView;

public abstract class VpnDoorsBaseActivity extends VpnBaseActivity implements RenlaTecDialogListener {
    protected RenlaTecBaseWelcomeCardsHelper mWelcomeCardsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MPRLog.i("RenlaTecVpn", getClass().getSimpleName() + ": onCreate(): ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RenlaTecWelcomeCardStackView.REQUEST_CODE_SHOW_WELCOME_CARD) {
            // The view is built only after the welcome cards end with their start button. Other
            // result codes except back leave the screen unbuilt.
            if (resultCode == RenlaTecWelcomeCardStackView.RESULT_CODE_START_BUTTON_CLICKED) {
                if (mWelcomeCardsHelper != null) {
                    mWelcomeCardsHelper.onWelcomeCardEnded();
                }
                initView();
            } else {
                if (resultCode == RenlaTecWelcomeCardStackView.RESULT_CODE_BACK_BUTTON_CLICKED) {
                    // Back on the welcome cards closes the activity instead of building the view.
                    finish();
                }
            }
        }
    }

    protected abstract void showConnectedView();

    protected abstract void showNotConnectedView();


    @Override
    protected void initView() {
        super.initView();
        VpnUiHelper.getInstance().showToolbar(this ,true ,null ,  true);

        // Loader shown with an empty message until the first status arrives; any non-CONNECTING
        // status then hides it.
        mVpnViewModel.requestVpnLoader("");
        // Each initView call registers another status observer.
        observeOpenVpnConnectionStatus();

    }

    @Override
    public void readVpnConnectionStatusAndUpdateUI(VpnStatus status) {
        // The base call updates the loader first; CONNECTING and any other level not listed below
        // change only the loader, not the view.
        super.readVpnConnectionStatusAndUpdateUI(status);

        switch (status.getLevel()){
            case CONNECTED:
                 showConnectedView();
                 break;
            case NOT_CONNECTED:
            case AUTH_FAILED:
                if (status.getLevel() == VpnStatus.VpnConnectionLevel.AUTH_FAILED) {
                    // The status object stays in the shared LiveData: marked handled, so a new screen
                    // or a rotation does not act on the same failure again.
                    status.setLevel(VpnStatus.VpnConnectionLevel.NOT_CONNECTED);
                    // An observer with this activity as owner is added on every authentication
                    // failure; only PAYMENT_REQUIRED_OUT_OF_QUOTA opens the popup, and every other
                    // response just leaves the not-connected view.
                    mVpnViewModel.onAuthenticationFailed(getVpnDoor()).observe(this, responseStatus -> {
                        if (responseStatus == VpnNetworkConstants.GetServerCredentialsResponse.PAYMENT_REQUIRED_OUT_OF_QUOTA) {
                            onPaymentRequired();
                        }
                    });
                }
                showNotConnectedView();
                break;
        }
    }
}
