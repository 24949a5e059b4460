/*
 * Runs the secure-location screen. It inflates the layout, and it builds the view only when the
 * welcome-card helper shows no cards. It registers paid-feature id 100, whose action asks the view
 * model for an optimal location and reports an out-of-quota reply as payment required. Each of the
 * three child fragments gets this activity as its button listener when attached. A click then
 * calls usePaidFeature(100). The not-connected view is the trusted-network fragment when the view
 * model reports a trusted network, and the plain not-connected fragment otherwise.
 */
package com.aldefen.core.views.activities.secureLocation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.aldefen.core.R;
import com.aldefen.core.listeners.VpnConnectionBtnClickedListener;
import com.aldefen.core.network.VpnNetworkConstants;
import com.aldefen.core.utils.VpnConstants;
import com.aldefen.core.viewhelper.SecureLocationWelcomeCards;
import com.aldefen.core.views.activities.base.VpnDoorsBaseActivity;

/**
 * "Secure Location" door activity.
 */
public class VpnSecureLocationActivity extends VpnDoorsBaseActivity implements VpnConnectionBtnClickedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aldefen_secure_location_layout);
        mWelcomeCardsHelper = new SecureLocationWelcomeCards();

        // initView runs only when the helper returns false, meaning no welcome cards were shown.
        // When cards are shown, onCreate leaves view setup alone.
        if (!mWelcomeCardsHelper.showWelcomeCardsIfNeeded(this)) {
            initView();
        }

        // Registered on every create, whether or not welcome cards were shown.
        setPaidFeatureRunnable();
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);

        // The listener is wired at attach time, so fragments that the framework recreates also get
        // it. Fragments of any other type are left without a listener.
        if (fragment instanceof VpnSecureLocationNotConnectedFragment) {
            ((VpnSecureLocationNotConnectedFragment) fragment).initListener(this);

        } else if (fragment instanceof VpnSecureLocationConnectedFragment) {
            ((VpnSecureLocationConnectedFragment) fragment).initListener(this);

        } else if (fragment instanceof VpnSecureLocationTrustedNetworkFragment) {
            ((VpnSecureLocationTrustedNetworkFragment) fragment).initListener(this);
        }
    }

    @Override
    protected VpnConstants.VpnDoor getVpnDoor() {
        // The connected fragment compares the stored LAST_CONNECTION_DOOR against this same value
        // to decide whether to offer its optimal-location button.
        return VpnConstants.VpnDoor.SECURE_WIFI_LOCATION;
    }


    @Override
    protected void showConnectedView() {
        displayFragment(new VpnSecureLocationConnectedFragment());
    }

    @Override
    protected void showNotConnectedView() {
        // Being on a trusted network swaps in the variant that highlights the trusted wording.
        // Both variants report their connect button to this activity.
        displayFragment(mVpnViewModel.isCurrentlyConnectedToTrustedNetwork() ?
                new VpnSecureLocationTrustedNetworkFragment() :
                new VpnSecureLocationNotConnectedFragment());
    }

    private void setPaidFeatureRunnable() {
        // The id 100 must match the one passed to usePaidFeature in onConnectionBtnClicked. The
        // bundle handed to the action is ignored.
        setPaidFeature(100, bundle -> getOptimalSecureServer());
    }

    private void getOptimalSecureServer() {
        // The result is observed with this activity as lifecycle owner. Only
        // PAYMENT_REQUIRED_OUT_OF_QUOTA triggers a reaction here, and every other response is
        // ignored.
        mVpnViewModel.findOptimalLocation(false).observe(this, response -> {
            if (response == VpnNetworkConstants.GetServerCredentialsResponse.PAYMENT_REQUIRED_OUT_OF_QUOTA) {
                onPaymentRequired();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base back handling, so view-model tasks are stopped even as the screen
        // closes.
        mVpnViewModel.stopRunningTasks();
    }

    //region: VpnConnectionBtnClickedListener
    @Override
    public void onConnectionBtnClicked() {
        // Same id 100 as registered in setPaidFeatureRunnable.
        usePaidFeature(100);
    }
    //endregion
}
