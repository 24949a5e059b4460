/*
 * Shows the details screen for one stored app. It loads the app record by the database id in its
 * arguments, fills three child panels (info, alternative apps, permissions list) and wires a
 * bottom strip of trust, uninstall, flag or edit, and help buttons. Control runs from onCreate
 * (paid-feature setup) to onViewCreated (record lookup and buttons), then onActivityCreated (child
 * panels, or going back when the record is missing). After that, onResume and scan-task callbacks
 * close the screen if the app has vanished. The uninstalling flag is shared by these paths: it is
 * set when a revoke starts and suppresses the vanished-app checks until the revoke callback or a
 * resume clears it.
 */
package com.renlatec.old.mypermissions.v4.ui.appDetails;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mypermissions.core.R;
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionUiHelper;
import com.renlatec.mypermissions.views.MyPermissionsMonetizationHelper;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.consts.PermissionsCategoryType;
import com.renlatec.old.mypermissions.managers.PermissionsManager;
import com.renlatec.old.mypermissions.managers.TaskSchedulerManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.eventCounter.EventCounterManager;
import com.renlatec.old.mypermissions.managers.partner.PartnerManager;
import com.renlatec.old.mypermissions.managers.partner.interfaces.Partner;
import com.renlatec.old.mypermissions.managers.partner.interfaces.PartnerStatusListener;
import com.renlatec.old.mypermissions.managers.revokeTextManager.RevokeTextManagerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.managers.taskManager.BaseScanTask;
import com.renlatec.old.mypermissions.ui.BaseDialogFragment;
import com.renlatec.old.mypermissions.v4.base.FragmentV4_SubscribeRequestBase;
import com.renlatec.old.mypermissions.v4.dialog.DialogRendererV4_UserActionsExplained;
import com.renlatec.old.mypermissions.v4.managers.V4_AndroidAppsManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.ui.PermissionsList.FragmentV4_PermissionsList;
import com.renlatec.old.mypermissions.v4.ui.alternativeApps.FragmentV4_AlternativeAppsBase;
import com.renlatec.old.mypermissions.v4.ui.alternativeApps.FragmentV4_AlternativeAppsVertical;
import com.renlatec.old.mypermissions.v4.ui.listApps.TrustDistrustActionDynamicStringResolver;

public class FragmentV4_AppDetails
        extends FragmentV4_SubscribeRequestBase
        implements View.OnClickListener,
        IntentKeys,
        TaskSchedulerManager.ITaskEventListener,
        ScriptManager.AppsRevokeListener,
        PartnerStatusListener {
    private boolean                    uninstalling;
    private RenlaTecSubscriptionUiHelper mSubscriptionUiHelper;
    private DB_App                     app;
    /**
     * Read from the arguments in onViewCreated and kept so checkIfOnlineAppExists can query
     * storage again later.
     */
    long                               appDBId;
    private FragmentV4_AppInfo         appInfoFragment;
    private FragmentV4_AlternativeAppsBase
            alternativeAppsFragment;
    private FragmentV4_PermissionsList permissionsListFragment;
    public  String                     state;
    /**
     * Id under which onCreate registers the uninstall flow with the subscription helper, and which
     * onClick uses for non-Android accounts.
     */
    private static final int UNINSTALL_FEATURE_ID = 2;

    public FragmentV4_AppDetails() {
        super(R.layout.v4_fragment__app_details,
                AppTheme.Permissions,
                MenuType.Back,
                R.string.V4_ScreenTitle__AppDetails,
                "/v4/PM/AppDetails");
    }

    /**
     * Packs the arguments read later: the database id, the category as its enum ordinal (left out
     * when null, so it reads back as -1), and whether new permissions open first.
     */
    public FragmentV4_AppDetails(long appDbId, PermissionsCategoryType pCategory, boolean openNewPermissions) {
        this();
        Bundle args = new Bundle();
        args.putLong("Key_AppDBId", appDbId);
        if (pCategory != null)
            args.putInt("Key_PermissionsCategoryType", pCategory.ordinal());
        args.putBoolean("Key_OpenNewPermissions", openNewPermissions);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mSubscriptionUiHelper = new RenlaTecSubscriptionUiHelper(this);
        // Registers the uninstall flow as a paid feature whose action is onUninstallClicked;
        // usePaidFeature with the same id starts it.
        mSubscriptionUiHelper.setupPaidFeature(UNINSTALL_FEATURE_ID,
                MyPermissionsMonetizationHelper.getUninstallFeatureUIFlow(v -> onUninstallClicked(), getActivity()));
    }

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);

        appDBId = getArguments().getLong("Key_AppDBId");

        app = getManager(V4_StorageManager.class).getAppBy(appDBId);

        // With no record, no buttons are wired; onActivityCreated then sees the null app and goes
        // back.
        if (app == null) { // app was not found in the db
            return;
        }

        rootView.findViewById(R.id.Button_Uninstall).setOnClickListener(this);
        rootView.findViewById(R.id.Button_Trust).setOnClickListener(this);
        rootView.findViewById(R.id.Button_Flag).setOnClickListener(this);
        rootView.findViewById(R.id.Button_Edit).setOnClickListener(this);
        rootView.findViewById(R.id.Button_Distrust).setOnClickListener(this);
        rootView.findViewById(R.id.Button_Help).setOnClickListener(this);

        // For Android apps whose permissions can be edited on this device, Edit replaces Flag in
        // the strip.
        if ((ServiceType.Android == app.getAccount().getService()) &&
                getManager(PermissionsManager.class).canEditPermissionsForPackage(app.getAppId())) {
            rootView.findViewById(R.id.Button_Flag).setVisibility(View.GONE);
            rootView.findViewById(R.id.Button_Edit).setVisibility(View.VISIBLE);
        }

        buildBottomStrip(app.isTrusted());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (app == null) {
            getActivity().onBackPressed();
            return;
        }

        getManager(EventCounterManager.class).appDetailsOpened();
        appInfoFragment = new FragmentV4_AppInfo(app.getDbId());

        alternativeAppsFragment = new FragmentV4_AlternativeAppsVertical("AppDetails", app.getDbId());

        // Both one-shot values are removed after reading, so a later pass over the same arguments
        // gets -1 (no category) and false. For example, ordinal 2 maps back through values()[2],
        // and -1 becomes null.
        int pCategoryIndex = getArguments().getInt("Key_PermissionsCategoryType", -1);
        getArguments().remove("Key_PermissionsCategoryType");
        PermissionsCategoryType permissionsCategoryType = pCategoryIndex == -1 ? null : PermissionsCategoryType.values()[pCategoryIndex];

        boolean openNewPermissions = getArguments().getBoolean("Key_OpenNewPermissions");
        getArguments().remove("Key_OpenNewPermissions");
        permissionsListFragment = new FragmentV4_PermissionsList(app.getDbId(), permissionsCategoryType, openNewPermissions);

        getChildFragmentController().replaceFragment(appInfoFragment, R.id.v4_fragment_app_info, false, null);
        getChildFragmentController().replaceFragment(alternativeAppsFragment, R.id.fragment_similar_apps, false, null);
        getChildFragmentController().replaceFragment(permissionsListFragment, R.id.fragment_permissions_list, false, null);

        // With no alternatives, the panel is hidden and its container collapsed, so no empty
        // section shows.
        if (app.getAlternativeApps().length == 0) {
            getChildFragmentController().hideFragment(alternativeAppsFragment);
            rootView.findViewById(R.id.fragment_similar_apps).setVisibility(View.GONE);
        }

        sendView(String.format("/v4/PM/OpenAppDetails/%s/%s", app.getService().getKey(), app.getAppId()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // True means the installed app is gone and the close is already posted, so nothing else
        // runs.
        if (checkIfAndroidAppExists()) {
            sendCrashlyticsLog("android app does not exist going back");
            return;
        }

        // checkIfOnlineAppExists runs first and itself schedules the close when the record is
        // gone. This condition only adds a log entry, and it is skipped during an uninstall and
        // for Android apps.
        if (!checkIfOnlineAppExists() && !uninstalling && (app == null || app.getService() != ServiceType.Android)) {
            sendCrashlyticsLog("online service app does not exist, going back");
        }

        // Cleared only after the checks, so a resume during an uninstall skips them once, and
        // later resumes and scans check again.
        uninstalling = false;

        // The warning is refreshed here and again in onPartnerStatusChanged when the partner
        // reports a grace update.
        displayPaymentWarning(getManager(PartnerManager.class).isInGracePeriod());
    }

    @Override
    public void onPartnerStatusChanged(Partner.PartnerStatus status) {
        if (status == Partner.PartnerStatus.GraceUpdated) {
            displayPaymentWarning(getManager(PartnerManager.class).isInGracePeriod());
        }
    }

    /**
     * Method closes the fragment if the app is android and doesn't exists in the system.
     *
     * @return True if the fragment was closed, false otherwise.
     */
    private boolean checkIfAndroidAppExists() {
        // During an uninstall a missing app is left to the revoke callbacks, which close the
        // screen themselves.
        if (uninstalling) {
            return false;
        }

        // Only Android apps are checked against installed packages. When one is absent, its record
        // is removed from storage, the user is told, and the close is posted to the UI queue
        // instead of running inline.
        if ((app != null) && (app.getService() == ServiceType.Android) && (getManager(V4_AndroidAppsManager.class).doesAppExistsInSystem(app) == false)) {
            sendCrashlyticsLog("App " + app.getService() + " : " + app.getName() + " was not found in the system... assuming it was uninstalled by the user.");
            toast(Toast.LENGTH_LONG, R.string.V4_UninstallDialog_Single_Title_Ended);
            getManager(V4_StorageManager.class).removeApps(app);

            postOnUI(new Runnable() {
                @Override
                public void run() {
                    toastDebug("backPressed checkIfAndroidAppExists");
                    getActivityFragmentController().dismissUpToFragmentByTag(getTag());
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Method closes the fragment if the app is NOT android and the app doesn't exists in db.
     *
     * @return True if the non-android app was found in the db, false otherwise.
     */
    private boolean checkIfOnlineAppExists() {
        if (uninstalling) {
            return false;
        }

        // Android apps are handled by checkIfAndroidAppExists, so they return false here without a
        // lookup.
        if ((app != null) && (app.getService() == ServiceType.Android)) {
            return false;
        }

        // Queries storage again by the saved id, because the cached app field is fixed when the
        // view is created.
        DB_App mApp = getManager(V4_StorageManager.class).getAppBy(appDBId);
        if (mApp == null) {
            sendCrashlyticsLog("App was not found in our DB... assuming it was uninstalled.");
            // The close waits 300 ms, checks that an activity is still attached, and ignores any
            // exception from the dismissal.
            postOnUI(new Runnable() {
                @Override
                public void run() {
                    toastDebug("backPressed checkIfOnlineAppExists");
                    if (getActivity() != null) {
                        try {
                            getActivityFragmentController().dismissUpToFragmentByTag(getTag());
                        } catch (Exception e) {
                        }
                    }
                }
            }, 300);

            return false;
        }

        return true;
    }

    /**
     * Trust shows only for untrusted apps, and Distrust is always hidden. The uninstall label
     * comes from the revoke-text manager for the app field, not from the argument.
     */
    public void buildBottomStrip(boolean isDB_AppTrusted) {
        View rootView = getRootView();
        rootView.findViewById(R.id.Button_Trust).setVisibility(isDB_AppTrusted ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.Button_Distrust).setVisibility(View.GONE);

        ((TextView) rootView.findViewById(R.id.Button_Uninstall)).setText(getManager(RevokeTextManagerImpl.class).getAppDetails_RevokeLabel(new DB_App[]{app}));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; app is non-null in every branch because the buttons are only
        // wired after the record was found.
        if (v.getId() == R.id.Button_Help) {
            logInfo("Help Button Pressed");

            Bundle args = new Bundle();
            args.putString("Key_UserActionsExplained_Uninstall", getManager(RevokeTextManagerImpl.class).getRevokeDialog_StartState_ActionButton(new DB_App[]{app}));
            args.putBoolean("Key_UserActionsExplained_Trusted", app.isTrusted());

            // Help opens a dialog in the activity's dialog frame, passing the uninstall action
            // label and the trust state it explains.
            getActivityFragmentController().replaceFragment(new BaseDialogFragment(DialogRendererV4_UserActionsExplained.class, args), R.id.DialogFrame, true, null);
        } else if (v.getId() == R.id.Button_Trust) {
            sendView("/v4/PM/Trust/%s", app.getRiskLevel().name());
            // The trust state is read from app after the storage call, and that value drives the
            // strip and the toast.
            getManager(V4_StorageManager.class).trustApps(app);
            logInfo("Trusted App: " + app);
            finishTrustAction(app.isTrusted());
        } else if (v.getId() == R.id.Button_Uninstall) {
            // Android apps uninstall directly; other services go through the paid-feature flow
            // registered in onCreate, which leads to onUninstallClicked.
            if (ServiceType.Android == app.getAccount().getService()) {
                onUninstallClicked();
            } else {
                mSubscriptionUiHelper.usePaidFeature(UNINSTALL_FEATURE_ID);
            }
        } else if (v.getId() == R.id.Button_Distrust) {
            sendView("/v4/PM/Distrust/%s", app.getRiskLevel().name());
            getManager(V4_StorageManager.class).distrustApps(app);
            logInfo("Distrusted App: " + app);
            finishTrustAction(app.isTrusted());
        } else if (v.getId() == R.id.Button_Edit) {
            getManager(PermissionsManager.class).showPermissionSettingsActivity(getActivity(), app.getAppId());
        } else if (v.getId() == R.id.Button_Flag) {
            logInfo("Flag App: " + app);
            getActivityFragmentController().replaceFragment(new FragmentV4_ReportApp(app.getDbId()), R.id.RootFrame, true, null);
        }
    }

    private void onUninstallClicked() {
        DB_Account account = app.getAccount();

        // An expired login stops the revoke with a toast naming the service.
        if (!account.isLoggedIn()) {
            toast(Toast.LENGTH_LONG, R.string.V4_Toast__LoginSessionExpired, account.getService().getDisplayName());
            return;
        }

        // The revoke page view is sent only when no uninstall is already pending, so repeated taps
        // do not count twice.
        if (!uninstalling) {
            sendView("/v4/PM/Revoke");
        }

        logInfo("Uninstalling App: " + app);

        // The flag is set before revokeApps runs, so scan and resume checks started by the revoke
        // skip this app.
        synchronized (FragmentV4_AppDetails.class) {
            uninstalling = true;
        }

        getManager(V4_RuntimeManager.class).revokeApps(app);
    }

    /**
     * Rebuilds the strip, shows a trust or distrust toast for one app, then closes up to this
     * fragment's tag.
     */
    private void finishTrustAction(final boolean isDB_AppTrusted) {
        buildBottomStrip(isDB_AppTrusted);
        baseActivity.toast(Toast.LENGTH_LONG, new TrustDistrustActionDynamicStringResolver(isDB_AppTrusted, 1));
        getActivityFragmentController().dismissUpToFragmentByTag(getTag());
    }

    @Override
    public void onRevokeCompleted() {
        logVerbose("onRevokeCompleted");
        // Ends the uninstall window, so later scans and resumes check again whether the app
        // exists.
        uninstalling = false;
    }

    @Override
    public void onAppRevokeCompleted(DB_App app) {
        // The parameter hides the field, so the toast describes the revoked app passed in; the
        // close follows 300 ms later.
        baseActivity.toast(Toast.LENGTH_LONG, getManager(RevokeTextManagerImpl.class).getRevokeSingleApp_RevokeResult_ToastText(app, true));
        postOnUI(new Runnable() {
            @Override
            public void run() {
                getActivityFragmentController().dismissUpToFragmentByTag(getTag());
            }
        }, 300);
    }

    @Override
    public void onAppRevokeFailed(DB_App app, String message) {

    }

    @Override
    public void onTaskEnded(TaskSchedulerManager.BaseTask task) {
        // Only finished scans matter. Each guard stops the check while a revoke from here or
        // elsewhere is running, and the online check runs only if the Android check did not
        // already close the screen.
        if (!(task instanceof BaseScanTask)) {
            return;
        }

        if (uninstalling) {
            return;
        }

        if (getManager(V4_RuntimeManager.class).isRevokeInProgress()) {
            return;
        }

        if (checkIfAndroidAppExists()) {
            return;
        }

        checkIfOnlineAppExists();
    }

    @Override
    public void onTaskCanceled(TaskSchedulerManager.BaseTask task) {
    }
}
