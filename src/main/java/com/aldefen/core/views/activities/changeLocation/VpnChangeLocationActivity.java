/*
 * Hosts the change-location screen and swaps in one of three fragments depending on connection
 * state and on whether a previous change-location server exists. onCreate shows welcome cards
 * through ChangeLocationWelcomeCards and calls initView only when none were shown, then registers
 * the paid-feature action. onAttachFragment wires each fragment's buttons back to this activity.
 * Choose-location clicks open VpnServerListActivity. The last-connection button goes through
 * usePaidFeature, and the registered action calls onChangeLocationLastLocationButtonClicked on the
 * view model.
 */
package com.aldefen.core.views.activities.changeLocation;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.aldefen.core.R;
import com.aldefen.core.listeners.VpnChangeLocationBtnClickedListener;
import com.aldefen.core.preferences.VpnPrefs;
import com.aldefen.core.utils.VpnConstants;
import com.aldefen.core.viewhelper.ChangeLocationWelcomeCards;
import com.aldefen.core.views.activities.VpnServerListActivity;
import com.aldefen.core.views.activities.base.VpnDoorsBaseActivity;

public class VpnChangeLocationActivity extends VpnDoorsBaseActivity implements VpnChangeLocationBtnClickedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aldefen_change_location_layout);

        mWelcomeCardsHelper = new ChangeLocationWelcomeCards();
        // When showWelcomeCardsIfNeeded returns true, cards are on screen and initView is skipped
        // here.
        if (!mWelcomeCardsHelper.showWelcomeCardsIfNeeded(this)) {
            initView();
        }

        // Runs on both branches above, so the paid-feature action is set whether or not welcome
        // cards were shown.
        setPaidFeatureRunnable();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Listeners are set on attach rather than at construction, so a fragment re-created by the
        // system after a configuration change is wired again too.
        if (fragment instanceof VpnChangeLocationNotConnectedFragment) {
            ((VpnChangeLocationNotConnectedFragment) fragment).initListener(this);
        }else if(fragment instanceof VpnChangeLocationLastConnectionFragment){
            ((VpnChangeLocationLastConnectionFragment) fragment).initListener(new VpnChangeLocationLastConnectionFragment.VpnChangeLocationLastConnectionListener() {
                @Override
                public void onChangeLocationButtonClicked() {
                    openServerListScreen();
                }

                @Override
                public void onConnectionButtonClicked() {
                    // Uses the same argument, 100, that setPaidFeatureRunnable passes to
                    // setPaidFeature.
                    usePaidFeature(100);
                }
            });
        }else if( fragment instanceof VpnChangeLocationConnectedFragment)
        {
            ((VpnChangeLocationConnectedFragment) fragment).initListener(this);
        }
    }

    @Override
    protected VpnConstants.VpnDoor getVpnDoor() { return VpnConstants.VpnDoor.CHANGE_LOCATION; }

    @Override
    protected void showConnectedView() {
        displayFragment(new VpnChangeLocationConnectedFragment());
    }

    @Override
    protected void showNotConnectedView() {

        // Three outcomes: with no saved last server, the plain not-connected fragment is shown.
        // With a saved server and the stored locale-fix version already equal to the expected
        // marker, the last-connection fragment appears at once. Otherwise a loader covers an
        // asynchronous locale check first.
        if(mVpnViewModel.isChangeLocationLastServerConnectionExist()){
            if(!VpnPrefs.getInstance().CHANGE_LOCATION_LOCALE_FIX_VERSION.get().equals("20.1.2020")) {
                showLoader();
                // The observer ignores isUpdated; the last-connection view is displayed as soon as
                // the LiveData emits, whatever the result.
                mVpnViewModel.checkChangeLocationLocaleAfterUpdate().observe(this, isUpdated -> {
                    hideLoader();
                   displayLastConnectedView();
                });

            }else{
          displayLastConnectedView();
            }
        }else {
          displayNotConnectedView();
        }
    }

    private void displayNotConnectedView()
    {
        displayFragment(new VpnChangeLocationNotConnectedFragment());
    }

    private void displayLastConnectedView()
    {
        displayFragment(new VpnChangeLocationLastConnectionFragment());
    }

    private void setPaidFeatureRunnable (){
        // The lambda's parameter, named Serializable, is unused; the action just forwards to the
        // view model.
        setPaidFeature(100
                , (Serializable -> mVpnViewModel.onChangeLocationLastLocationButtonClicked()));
    }
    private void openServerListScreen ()
    {
        Intent intent = new Intent(VpnChangeLocationActivity.this, VpnServerListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onChangeLocationBtnClicked() {
        openServerListScreen();
    }
}
