/*
 * Shows the VPN server list and lets the user switch location. A tapped row sets mSelectedServer.
 * Tapping the current location just finishes. Otherwise usePaidFeature is called with 200 for
 * subscribers and 100 for others, matching the callbacks registered in checkPaymentAndUpdateList:
 * 100 reloads the list and 200 goes on to selectServerPaidFeature. When a server is connected, a
 * dialog is shown and a "dialog_change_location" answer of 0 calls changeLocation. Without a
 * connection changeLocation runs at once. changeLocation finishes on success and calls
 * onPaymentRequired when the response says the quota is used up.
 */
package com.aldefen.core.views.activities;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.subscription.model.RenlaTecSubscriptionManager;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.R;
import com.aldefen.core.models.VpnServerDetails;
import com.aldefen.core.models.VpnServerUIObject;
import com.aldefen.core.network.VpnNetworkConstants;
import com.aldefen.core.utils.VpnConstants;
import com.aldefen.core.viewhelper.VpnUiHelper;
import com.aldefen.core.viewmodel.VpnViewModel;
import com.aldefen.core.views.activities.base.VpnBaseActivity;
import com.aldefen.core.views.adapters.VpnServerListAdapter;

import java.util.ArrayList;

public class VpnServerListActivity extends VpnBaseActivity implements RenlaTecDialogListener {

  private static final String TAG = "VpnServerListActivity";

  private VpnViewModel mVpnViewModel;

  private ArrayList<VpnServerDetails> mVpnServers;
  private ArrayList<VpnServerUIObject> mVpnServerUIList;
  private VpnServerDetails mSelectedServer;

  private RecyclerView mRecyclerView;
  private VpnServerListAdapter mLocationListAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.aldefen_myp_server_list_layout);

    // The view model must exist before checkPaymentAndUpdateList, which observes its server list
    // straight away.
    mVpnViewModel = new ViewModelProvider(this).get(VpnViewModel.class);

    initView();

    checkPaymentAndUpdateList();
  }

  @Override
  protected VpnConstants.VpnDoor getVpnDoor() {
    // This value is passed to mVpnViewModel.changeLocation as the entry point of the request.
    return VpnConstants.VpnDoor.CHANGE_LOCATION;
  }


  /**
   * Init view
   */
  @Override
  protected void initView() {
    super.initView();

    VpnUiHelper.getInstance().showToolbar(this,true,getString(R.string.aldefen_myp_location_list_toolbar_title),false);

    // The view must be found here, before the server observer sets an adapter on it.
    mRecyclerView = findViewById(R.id.serverList);

  }

  /*
   * Payment / Subscription
   */
  private void checkPaymentAndUpdateList() {
    // Keys 100 and 200 must match the usePaidFeature calls in the row click handler in
    // getVpnServers.
    setPaidFeature(100,(args) -> {
      getVpnServers();
    });

    setPaidFeature(200,(args) -> {
      selectServerPaidFeature();
    });

    getVpnServers(); // Free for all.

  }

  /**
   * Loads the server list and lets the user pick a location.
   */

  private void getVpnServers() {

    // The observer is bound to this activity's lifecycle. Each non-empty emission builds a new
    // adapter. A null or empty list leaves whatever list is already shown.
    mVpnViewModel.getVpnServers().observe(this, vpnServers -> {
      if (vpnServers != null && !vpnServers.isEmpty()) {

        mVpnServers = vpnServers;
        // The UI objects come from the same list, so the adapter's row position can index
        // mVpnServers directly.
        mVpnServerUIList = mVpnViewModel.buildVpnServerUiObjects(mVpnServers);

        // populate the list
        mLocationListAdapter =
            new VpnServerListAdapter(this,
                mVpnServerUIList, position -> {


                  // This relies on mVpnServerUIList keeping the order and length of mVpnServers.
                  // Otherwise the wrong server would be stored.
                  mSelectedServer = mVpnServers.get(position);

                  MPRLog.i("RenlaTecVpn", TAG + ": getVpnServers(): User wants to change location, selected server = " + mSelectedServer.getServerLocation());

                  // Choosing the location already in use closes the screen without any payment or
                  // connection step.
                  if(mVpnViewModel.CheckIfSelectedServerIsCurrentServer(mSelectedServer.getServerLocation())){
                    MPRLog.i("RenlaTecVpn",TAG + ": getVpnServers(): Already connected to this server");
                    finish();
                  }else{

                    // Subscribers use key 200, which skips the payment step and goes to
                    // selectServerPaidFeature.
                    if (RenlaTecSubscriptionManager.instance().isSubscribed()){
                      usePaidFeature(200);
                    }else {
                      // User is NOT subscribed so let's ask for a payment
                      usePaidFeature(100);
                    }
                  }



                });

        mRecyclerView.setAdapter(mLocationListAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

      }

    });

  }


  protected void changeLocation(){
    // This reads mSelectedServer, so it is valid only after a row click has set it. Each call
    // observes a new LiveData returned by changeLocation.
    mVpnViewModel.changeLocation(getVpnDoor(),mSelectedServer).observe(this, response -> {
      if (response == VpnNetworkConstants.GetServerCredentialsResponse.SUCCESSFULLY_GET_SERVER_CREDENTIALS) {
        finish();
      } else if (response == VpnNetworkConstants.GetServerCredentialsResponse.PAYMENT_REQUIRED_OUT_OF_QUOTA) {
        onPaymentRequired();
      }
    });
  }

  /**
   * Cancelling a dialog leaves the user on the list.
   */
  @Override
  public void onDialogCancel(String tag, Bundle payload) {
    super.onDialogCancel(tag, payload);
  }

  @Override
  public void onDialogResult(String tag, final int btnIndex, Bundle payload) {
    super.onDialogResult(tag, btnIndex, payload);

    // The base class sees every result first. Here only button 0 of the change-location dialog
    // confirms, and any other answer keeps the user on the list.
    if (tag.equals("dialog_change_location")) {
      if (btnIndex == 0) {
        changeLocation();
      }
    }

  }

  private void selectServerPaidFeature(){
    MPRLog.d(TAG,"selectServerPaidFeature() called");

    // A live connection needs the user's confirmation first, and that answer comes back through
    // onDialogResult.
    if(mVpnViewModel.isVpnServerConnected()){
      VpnUiHelper.getInstance().displayChangeLocationDialog(this);
    }else{
      changeLocation();
    }
  }
}
