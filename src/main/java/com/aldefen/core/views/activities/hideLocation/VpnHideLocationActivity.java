/*
 * Hosts the hide-location screen, showing a connected or not-connected fragment as the base
 * activity decides. onCreate shows welcome cards when needed, otherwise calls initView, and then
 * registers a paid-feature action that asks the view model for an optimal hide server. The
 * not-connected fragment's button starts that flow through usePaidFeature with the same argument.
 */
package com.aldefen.core.views.activities.hideLocation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.aldefen.core.R;
import com.aldefen.core.network.VpnNetworkConstants;
import com.aldefen.core.utils.VpnConstants;
import com.aldefen.core.viewhelper.HideLocationWelcomeCards;
import com.aldefen.core.views.activities.base.VpnDoorsBaseActivity;

public class VpnHideLocationActivity extends VpnDoorsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aldefen_hide_location_layout);

        mWelcomeCardsHelper = new HideLocationWelcomeCards();
        if (!mWelcomeCardsHelper.showWelcomeCardsIfNeeded(this)) {
            initView();
        }

        setPaidFeatureRunnable();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if (fragment instanceof VpnHideLocationNotConnectedFragment) {
            ((VpnHideLocationNotConnectedFragment) fragment).initListener(() -> usePaidFeature(100));
        }
    }

    @Override
    protected VpnConstants.VpnDoor getVpnDoor() { return VpnConstants.VpnDoor.HIDE_LOCATION; }

    @Override
    protected void showConnectedView() {
        displayFragment(new VpnHideLocationConnectedFragment());
    }

    @Override
    protected void showNotConnectedView() {
        displayFragment(new VpnHideLocationNotConnectedFragment());
    }

    private void setPaidFeatureRunnable (){
        setPaidFeature(100
                , (Serializable -> getOptimalHideServer()));
    }

    private void getOptimalHideServer() {
        // Only PAYMENT_REQUIRED_OUT_OF_QUOTA is acted on here; other responses get no handling in
        // this observer.
        mVpnViewModel.findOptimalLocation(true).observe(this, (serverCredentialsResponse) -> {
            if (serverCredentialsResponse == VpnNetworkConstants.GetServerCredentialsResponse.PAYMENT_REQUIRED_OUT_OF_QUOTA) {
                onPaymentRequired();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so view-model work started from this screen is stopped
        // when the user backs out.
        mVpnViewModel.stopRunningTasks();
    }
}
