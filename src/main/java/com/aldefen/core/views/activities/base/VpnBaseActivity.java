/*
 * Base activity for VPN screens that keeps an activity-scoped VpnViewModel bound to the OpenVPN
 * service from onCreate to onDestroy. It turns connection statuses into loader requests and routes
 * VPN permission results and dialog callbacks back into the view model. Subclasses call initView
 * once their layout holding progressLayout and msg is set, then observeOpenVpnConnectionStatus to
 * feed each status into readVpnConnectionStatusAndUpdateUI, which they may extend. Paid features
 * are registered with setPaidFeature and triggered by id with usePaidFeature. The same
 * registration also stops a connected VPN whenever the subscription state reports not subscribed.
 */
package com.aldefen.core.views.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.renlatec.common.arch.ArgumentRunnable;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.common.subscription.model.PaidFeature;
import com.renlatec.common.subscription.model.PaidFeatureUIFlow;
import com.renlatec.common.subscription.ui.RenlaTecFeatureLimitDialogFlow;
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionUiHelper;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.R;
import com.aldefen.core.models.VpnLoader;
import com.aldefen.core.models.VpnLoaderView;
import com.aldefen.core.models.VpnStatus;
import com.aldefen.core.subscription.AldeFenPaidFeatureParams;
import com.aldefen.core.utils.VpnAnalyticsUtils;
import com.aldefen.core.utils.VpnConstants;
import com.aldefen.core.viewhelper.VpnUiHelper;
import com.aldefen.core.viewmodel.VpnViewModel;
import com.aldefen.core.views.activities.VpnDisconnectActivity;
import com.aldefen.core.views.activities.VpnOutOfQuotaPopupActivity;
import com.aldefen.core.manageres.OpenVpnManager;

public abstract class VpnBaseActivity extends RenlaTecBaseActivity implements RenlaTecDialogListener {
    /**
     * Paid-feature ids that subclasses pass to setPaidFeature and later to usePaidFeature; both
     * calls must use the same id.
     */
    public static final int PREMIUM_FEATURE_VPN = 100;
    public static final int PREMIUM_FEATURE_SELECT_SERVER = 200;
    public static final String PREMIUM_FEATURE_VPN_DIALOG_TAG = "PREMIUM_FEATURE_VPN_DIALOG_TAG";
    private RenlaTecSubscriptionUiHelper mSubscriptionUiHelper;
    protected CommonViews mCommonViews;
    private VpnLoaderView mConnectionStatusLoaderView;
    protected VpnViewModel mVpnViewModel;
    /**
     * True only when onCreate received saved state, i.e. the activity was recreated; nothing here
     * resets it.
     */
    protected boolean mActivityHasBeenRestarted;



    /**
     * Entry point reported with a permission grant, with analytics on forced disconnect and as the
     * "vpn_door" extra of the out-of-quota popup.
     */
    protected  abstract VpnConstants.VpnDoor getVpnDoor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MPRLog.i("RenlaTecVpn", getClass().getSimpleName() + ": onCreate(): ");
        // ViewModelProvider(this) scopes the view model to this activity, so the same instance
        // survives configuration changes while the service binding below is redone on each
        // onCreate.
        mVpnViewModel = new ViewModelProvider(this).get(VpnViewModel.class);

        if (savedInstanceState != null) {
            mActivityHasBeenRestarted = true;
        }

        mSubscriptionUiHelper = new RenlaTecSubscriptionUiHelper(this);
        // Bound here and unbound in onDestroy; the disconnect activity's class name is handed to
        // the binding call.
        mVpnViewModel.startBindingOpenVpnService(this, VpnDisconnectActivity.class.getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the system VPN permission request is handled; other request codes go to super and
        // to subclasses such as VpnDoorsBaseActivity.
        if (requestCode == OpenVpnManager.REQUEST_VPN_PERMISSIONS) {
                if (resultCode == Activity.RESULT_OK) {
                    mVpnViewModel.onVpnPermissionsGranted(getVpnDoor());
                } else {
                    // On denial the loader is also hidden, so a refused prompt does not leave the
                    // progress layout up.
                    mVpnViewModel.onVpnPermissionNotGrandted();
                    mVpnViewModel.requestHideLoader();
                }
        }
    }

    /**
     * Until this runs, mConnectionStatusLoaderView is null and showLoader/hideLoader do nothing;
     * the layout must already hold progressLayout and msg.
     */
    protected void initView() {
        mCommonViews = new CommonViews(this);
        mCommonViews.observeCommonStreams(mVpnViewModel.getCommonStreams());

        mConnectionStatusLoaderView = new VpnLoaderView(findViewById(R.id.progressLayout),
                (TextView) findViewById(R.id.msg));

        mVpnViewModel.getLoaderObservable().observe(this, loader -> {
            // Any loader state other than SHOW hides the loader.
            if (loader.getState() == VpnLoader.LoaderState.SHOW) {
                mConnectionStatusLoaderView.showLoader(loader.getMsg());
            } else {
                hideLoader();
            }
        });

        mVpnViewModel.getVpnPermissionsObservable().observe(this, update -> {
            // Only a true update shows the priming dialog; false is ignored.
            if (update) {
               VpnUiHelper.getInstance().displayPermissionsPrimingDialog(this);
            }
        });
    }

    /**
     * Whether the feature is allowed comes from AldeFenPaidFeatureParams.getVpnAllowed(), whatever
     * the plan passed in. The limit dialog reports back to this activity under
     * PREMIUM_FEATURE_VPN_DIALOG_TAG.
     */
    protected void setPaidFeature(int paidFeatureId, 
                                  ArgumentRunnable<Bundle> operation) {
        mSubscriptionUiHelper.setupPaidFeature(paidFeatureId,
                new PaidFeatureUIFlow(
                        new PaidFeature(operation,
                                subscriptionPlan -> AldeFenPaidFeatureParams.getVpnAllowed(), true),
                        new RenlaTecFeatureLimitDialogFlow(
                                () -> getString(R.string.aldefen_monetization_title),
                                () -> getString(R.string.aldefen_monetization_desc),
                                PREMIUM_FEATURE_VPN_DIALOG_TAG,
                                this
                        )));
        // Every call to setPaidFeature adds one more observer, so two registrations check and log
        // twice per subscription update.
        mVpnViewModel.getSubscribedState().observe(this, subscribed -> {
            Log.i("RenlaTecVpn","Get subscription state: is subscribed "+subscribed);
            // A lapsed subscription while connected stops the VPN; not subscribed while
            // disconnected only logs.
            if(!subscribed && mVpnViewModel.isVpnServerConnected()){
                Log.i("RenlaTecVpn","user is'nt subscribed but connected to vpn"+subscribed);
                mVpnViewModel.stopVpn();
            }
        });
    }

    protected void usePaidFeature(int paidFeatureId) {
        mSubscriptionUiHelper.usePaidFeature(paidFeatureId);
    }

     /**
      * LiveData delivers on the main thread, so runOnUiThread runs the update at once rather than
      * queueing it.
      */
     public  void observeOpenVpnConnectionStatus (){
         mVpnViewModel.getConnectionStatusObservable().observe(this, VpnStatus -> {
             MPRLog.i("RenlaTecVpn", "VpnBaseActivity: observeOpenVpnConnectionStatus():  vpn status = " + VpnStatus.getLevel().name());
             VpnBaseActivity.this.runOnUiThread(() -> readVpnConnectionStatusAndUpdateUI(VpnStatus));
         });
     }


     /**
      * Handles only the loader: CONNECTING shows it with the status message, NOT_CONNECTED,
      * CONNECTED and AUTH_FAILED hide it, and any other level leaves it as it is.
      */
     public void readVpnConnectionStatusAndUpdateUI(VpnStatus VpnStatus) {
        switch (VpnStatus.getLevel()){
            case NOT_CONNECTED:
            case CONNECTED:
            case AUTH_FAILED:
                mVpnViewModel.requestHideLoader();
                break;
            case CONNECTING:
                mVpnViewModel.requestVpnLoader(VpnStatus.getMessage());
                break;

        }
    }

    /**
     * commitAllowingStateLoss lets the swap happen even after state has been saved, at the cost
     * that the change can be lost if the activity is restored.
     */
    protected void displayFragment(Fragment currentFragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, currentFragment)
                .commitAllowingStateLoss();
    }

    protected void showLoader() {
        // Guarded because initView may not have run yet.
        if (mConnectionStatusLoaderView != null) {
            mConnectionStatusLoaderView.showLoader();
        }
    }

    protected void hideLoader() {
        if (mConnectionStatusLoaderView != null) {
            mConnectionStatusLoaderView.hideLoader();
        }
    }

    /**
     * Opens the out-of-quota popup, telling it which door the user came through.
     */
    protected void onPaymentRequired() {
        Intent intent = new Intent(this, VpnOutOfQuotaPopupActivity.class);
        intent.putExtra("vpn_door", getVpnDoor());
        startActivity(intent);
    }

    // Dialog
    @Override
    public void onDialogResult(String dialogTag, int result, Bundle dialogData) {
        // Any result of the permissions priming dialog goes on to the system VPN permission
        // dialog.
        if (dialogTag.equals("vpn_permissions_dialog")) {
            mVpnViewModel.showVpnPermissionDialog(this);
        }else if(dialogTag.equals("vpn_force_disconnect_dialog")){
            // Only result 0 of the force-disconnect dialog turns auto Wi-Fi connection off, stops
            // the VPN and reports both states as false; other results keep the connection.
            if (result == 0) {
                mVpnViewModel.updateAutoWifiConnectionStateAndNotifyObservers(false);
                mVpnViewModel.stopVpn();
                VpnAnalyticsUtils.reportAutoWifiState(false);
                VpnAnalyticsUtils.reportConnectionState(getVpnDoor(),false);
            }
        }
    }

    @Override
    public void onDialogCancel(String dialogTag, Bundle dialogData) {
        // Every cancelled dialog hides the loader, but only cancelling the permissions dialog
        // counts as a denial.
        hideLoader();
        if (dialogTag.equals("vpn_permissions_dialog")) {
            mVpnViewModel.onVpnPermissionNotGrandted();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs the binding started in onCreate.
        mVpnViewModel.unbindOpenVpnService(this);
    }
}
