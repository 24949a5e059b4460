/*
 * Offers to uninstall a risky app after a safer stored app has appeared, showing both apps in two
 * app-info child fragments. The uninstall button runs paid feature 3 through the subscription UI
 * helper, whose flow is built around uninstallRunnable. That runnable reports a view, stamps the
 * click time and asks the runtime manager to revoke appToUninstall. Revoke callbacks close the
 * screen. Both apps are reloaded in onViewCreated and again in onResume, and if either is missing
 * the screen closes through onActivityBackPresses, which posts at most one back press.
 */
package com.renlatec.old.mypermissions.v4.ui.notifications;

import android.os.Bundle;
import android.view.View;

import com.mypermissions.core.R;
import com.renlatec.common.arch.ArgumentRunnable;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionUiHelper;
import com.renlatec.mypermissions.views.MyPermissionsMonetizationHelper;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.v4.base.FragmentV4_SubscribeRequestBase;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.managers.notifications.V4_NotificationManager;
import com.renlatec.old.mypermissions.v4.ui.appDetails.FragmentV4_AppInfo;
import com.renlatec.old.mypermissions.v4.ui.appDetails.OnAppClickListener;

public class FragmentV4_UninstallUnsafeApp extends FragmentV4_SubscribeRequestBase implements IntentKeys, View.OnClickListener, ScriptManager.AppsRevokeListener, OnAppClickListener {
    /**
     * The same id is passed to setupPaidFeature in onCreate and to usePaidFeature on the button,
     * so the two must stay equal.
     */
    private static final int UNINSTALL_FEATURE_ID = 3;
    private DB_App riskyApp;
    private DB_App saferApp;
    private DB_App appToUninstall;
    /**
     * Time in milliseconds of the last uninstall run or app tap; it starts at zero, so the first
     * tap always passes the one-second debounce.
     */
    public long clicked;
    private RenlaTecSubscriptionUiHelper mSubscriptionUiHelper;
    private long safeAppDbId;
    private long riskAppDbId;
    /**
     * Set on the first close request so a second request, for example from onViewCreated and then
     * onResume both finding an app missing, posts no extra back press.
     */
    private boolean backPressPosted;

    public FragmentV4_UninstallUnsafeApp() {
        super(R.layout.v4_fragment__uninstall_safer_app, AppTheme.Permissions, MenuType.None, "/v4/PM/Notification/SaferAppInstalled/%s/%s");
    }

    /**
     * The Bundle argument is ignored; riskyApp, saferApp and appToUninstall are set in
     * onViewCreated, so this must only run after the view exists.
     */
    private ArgumentRunnable<Bundle> uninstallRunnable = new ArgumentRunnable<Bundle>() {
        @Override
        public void run(Bundle argument) {
            sendView("/v4/PM/Notification/UninstallLessSaferApp/%s/%s", riskyApp.getAppId(), saferApp.getAppId());
            clicked = System.currentTimeMillis();
            getManager(V4_RuntimeManager.class).revokeApps(appToUninstall);
        }
    };

    /**
     * Note the order: the risk id comes first here but is stored under "Key_RiskAppDbId", while
     * the safe id uses "Key_AppDBId".
     */
    public FragmentV4_UninstallUnsafeApp(long riskAppDbId, long safeAppDbId){
        this();
        Bundle bundle = new Bundle();
        bundle.putLong("Key_AppDBId", safeAppDbId);
        bundle.putLong("Key_RiskAppDbId", riskAppDbId);
        setArguments(bundle);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created in onCreate, which comes before onViewCreated installs the button
        // that calls usePaidFeature on it.
        mSubscriptionUiHelper = new RenlaTecSubscriptionUiHelper(this);
        mSubscriptionUiHelper.setupPaidFeature(UNINSTALL_FEATURE_ID, MyPermissionsMonetizationHelper.getUninstallFeatureUIFlow(uninstallRunnable,getActivity()));
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);

        view.findViewById(R.id.Layout_DeadZone).setOnClickListener(this);

        safeAppDbId = getArguments().getLong("Key_AppDBId", -1);
        riskAppDbId = getArguments().getLong("Key_RiskAppDbId", -1);

        Tools.MUST_NEVER_HAPPEN(safeAppDbId, -1, "missing safe app db id to display");
        Tools.MUST_NEVER_HAPPEN(riskAppDbId, -1, "missing risk app db id to display");



        saferApp = getManager(V4_StorageManager.class).getAppBy(safeAppDbId);
        riskyApp = getManager(V4_StorageManager.class).getAppBy(riskAppDbId);

        // When either lookup returns null the screen closes and returns early, so no child
        // fragments or button listener are installed.
        if (riskyApp == null || saferApp == null){
            onActivityBackPresses();
            return;
        }

        logInfo("Safer App is(" + safeAppDbId + "): " + saferApp);
        logInfo("Risky App is(" + riskAppDbId + "): " + riskyApp);
        setScreenName(String.format("/v4/PM/Notification/SaferAppInstalled/%s/%s", riskyApp.getAppId(), saferApp.getAppId()));

        FragmentV4_AppInfo appSafeInfoFragment = new FragmentV4_AppInfo(safeAppDbId, true);
        FragmentV4_AppInfo appRiskInfoFragment = new FragmentV4_AppInfo(riskAppDbId, true);

        getChildFragmentController().replaceFragment(appSafeInfoFragment, R.id.Fragment_SafeAppInstalled, false, null);
        getChildFragmentController().replaceFragment(appRiskInfoFragment, R.id.Fragment_RiskAppInstalled, false, null);

        // A separate lookup of the risk id, so appToUninstall is not replaced when onResume
        // reloads riskyApp.
        appToUninstall = getManager(V4_StorageManager.class).getAppBy(riskAppDbId);

        View.OnClickListener uninstallButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //avoid double click
                if(System.currentTimeMillis() - clicked < 1000L) return;
                // The listener never updates clicked itself; uninstallRunnable does. Example:
                // runnable at 5000 ms, tap at 5600 is ignored (600 < 1000), tap at 6200 proceeds.
                mSubscriptionUiHelper.usePaidFeature(UNINSTALL_FEATURE_ID);
            }
        };

        view.findViewById(R.id.Button_Uninstall).setOnClickListener(uninstallButtonClick);
    }



    @Override
    public void onClick(View v) {
        sendView("/v4/PM/Notification/SaferAppInstalled/Cancelled");
        baseActivity.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads both apps to detect one that disappeared while paused; the child fragments are
        // not rebuilt.
        saferApp = getManager(V4_StorageManager.class).getAppBy(safeAppDbId);
        riskyApp = getManager(V4_StorageManager.class).getAppBy(riskAppDbId);

        if (riskyApp == null || saferApp == null){
            onActivityBackPresses();
        }
    }

    @Override
    public boolean onBackPressed() {
        sendView("/v4/PM/Notification/SaferAppInstalled/Cancelled");
        return super.onBackPressed();
    }

    @Override
    public void onRevokeCompleted() {
        getManager(V4_RuntimeManager.class).multiRevokeCompleted();
    }

    @Override
    public void onAppRevokeCompleted(DB_App app) {
        logInfo("onAppRevokeCompleted: " + app);
        // A single completed revoke is enough to close the screen.
        onActivityBackPresses();
    }

    @Override
    public void onAppRevokeFailed(DB_App app, String message) {

    }

    /**
     * Posts to the UI thread instead of calling back directly; the flag is never reset, so each
     * instance closes once at most.
     */
    private void onActivityBackPresses() {
        if (backPressPosted) return;
        backPressPosted = true;
        postOnUI(new Runnable() {
            @Override
            public void run() {
                baseActivity.onBackPressed();
            }
        });
    }

    @Override
    public void onAppClicked(DB_App app) {
        // Shares the clicked timestamp with the uninstall flow, so a tap within one second of
        // either is dropped.
        if(System.currentTimeMillis() - clicked < 1000L) return;
        clicked = System.currentTimeMillis();
        logInfo("Clicked on app: " + app);
        logInfo("Removing trigger id '" + saferApp.getAppId() + "'  from app: " + riskyApp);

        // The safer app's id is removed from the risky app's alternative triggers before its
        // details screen opens.
        riskyApp.removeAlternativeTrigger(saferApp.getAppId());

        getManager(V4_NotificationManager.class).openAppDetailsScreen(app);
        baseActivity.onBackPressed();
    }
}
