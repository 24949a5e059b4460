/*
 * Shows the list of connected apps, driven by MyPermissionsAppListViewModel. onCreate reads intent
 * extras, wires the views, then observes the model's LiveData; each app-list update switches among
 * the loading, zero, empty and list layouts and replays queued list changes into the adapter.
 * Extras from a login-expired or new-apps notification can open a dialog, or pass app ids to the
 * model and hide the add-service and filter controls; onNewIntent reads them again. Dialogs answer
 * through onDialogResult by tag: a confirmed disconnect runs the paid-feature helper, and a
 * login-expired answer opens service selection for that account.
 */
package com.renlatec.mypermissions.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.f2prateek.rx.preferences2.Preference;
import com.google.gson.Gson;
import com.mypermissions.core.R;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.arch.lists.ListChange;
import com.renlatec.common.arch.lists.ListModel;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionUiHelper;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecAlertDialogFragment;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.util.RecyclerViewHelper;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.mypermissions.prefs.MyPermissionsPrefs;
import com.renlatec.mypermissions.utils.PermissionsAnalyticsUtils;
import com.renlatec.mypermissions.viewmodels.MyPermissionsAppListViewModel;
import com.renlatec.mypermissions.views.MyPermissionsMonetizationHelper;
import com.renlatec.mypermissions.views.MyPermissionsWelcomeCards;
import com.renlatec.mypermissions.views.RiskFactorTutorial;
import com.renlatec.mypermissions.views.adapters.MyPermissionsAppListAdapter;
import com.renlatec.mypermissions.views.custom.MyPermissionsFilterView;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.notifications.V4_Notifications;
import com.renlatec.common.ui.views.welcome_cards.RenlaTecWelcomeCardStackView;

public abstract class MyPermissionsAppListActivityBase extends RenlaTecBaseActivity implements RenlaTecDialogListener {
    private static final String TAG = "PermissionsAppListActivity";

    /**
     * Ties the disconnect action to the subscription helper: it is registered with the helper in
     * onCreate and used again in onDialogResult.
     */
    private static final int DISCONNECT_APP_FEATURE_ID = 0;

    /**
     * Dialog tags that onDialogResult dispatches on; only the disconnect prompt and login-expired
     * tags lead to an action.
     */
    private static final String DISCONNECT_PROMPT_TAG = "DISCONNECT_PROMPT_TAG";
    private static final String DISCONNECT_SUCCESS_TAG = "DISCONNECT_SUCCESS_TAG";
    private static final String RISK_FACTOR_TUTORIAL_TAG = "RISK_FACTOR_TUTORIAL_TAG";
    private static final String LOGIN_EXPIRED_TAG = "LOGIN_EXPIRED_TAG";

    private MyPermissionsAppListViewModel mViewModel;

    private CommonViews mCommonViews;
    private RenlaTecSubscriptionUiHelper mSubscriptionHelper;
    private MyPermissionsWelcomeCards mPermissionsWelcomeCards;

    private View mFrameZeroState;
    private View mFrameEmptyState;
    private MyPermissionsFilterView mFilterView;

    private ImageView mIvAddIcon;
    private Button mBtnAddService;
    private RecyclerView mRvAppList;
    private MyPermissionsAppListAdapter mAppListAdapter;

    /**
     * Set by initExtras for the two new-apps notification types; initView, setAddButtonNormal and
     * setToolbarFilter read it to hide adding a service and the filter. Nothing resets it to
     * false, so a later plain intent keeps the restricted layout.
     */
    private boolean mFromNewAppsNotification = false;

    public MyPermissionsAppListActivityBase() {
        mPermissionsWelcomeCards = new MyPermissionsWelcomeCards();
    }

    //
    // activity life cycle
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewModelProviders keeps the same model instance across configuration changes, so list
        // and filter state survive rotation.
        mViewModel = ViewModelProviders.of(this).get(MyPermissionsAppListViewModel.class);
        setContentView(R.layout.permissions_app_list_activity);

        // Must come after the model lookup, because initExtras calls into mViewModel, and before
        // initView, because initView reads mFromNewAppsNotification to decide whether the add
        // button gets a listener.
        initExtras(getIntent());

        initView();
        // Observers are registered after initView since their callbacks use mFilterView,
        // mAppListAdapter and the toolbar.
        observeViewModel();

        mSubscriptionHelper = new RenlaTecSubscriptionUiHelper(this);
        // The lambda given here calls the model's onDisconnectClicked with no arguments, so the
        // model must already hold the app, which showDisconnectPrompt stores with
        // setAppToDisconnect before the user confirms.
        mSubscriptionHelper.setupPaidFeature(DISCONNECT_APP_FEATURE_ID,
                MyPermissionsMonetizationHelper.getUninstallFeatureUIFlow(
                        args -> mViewModel.onDisconnectClicked(), this));

        // The welcome-card flow reports back through onActivityResult with REQUEST_CODE_SHOW_WELCOME_CARD.
        mPermissionsWelcomeCards.showWelcomeCardsIfNeeded(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        MPRLog.d(TAG, "onNewIntent() called with: intent = [" + intent + "]");

        // setIntent is not called, so getIntent() still returns the launching intent while the new
        // one is handed to initExtras directly.
        super.onNewIntent(intent);

        // to handle new extras coming from notifications
        initExtras(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the screen becomes visible again, including on return from the login and
        // service-selection screens started here.
        mViewModel.onScreenInForeground();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mViewModel.onScreenResumed();
    }

    //
    // private
    //

    private void initExtras(Intent intent) {
        MPRLog.d(TAG, "initExtras() called, extras: " + getIntent().getExtras());

        {
            // check if we need to show the login expired dialog for a specific account
            long loginExpiredAccountId = intent.getLongExtra("Key_LoginExpiredAccountDbId", -1);
            // -1 is the default when the extra is absent, so only an intent carrying an account id
            // opens the dialog.
            if (loginExpiredAccountId != -1) {
                showLoginExpiredDialog(loginExpiredAccountId);

                // Removing the handled extra keeps a later read of this same intent from opening
                // the dialog again.
                intent.removeExtra("Key_LoginExpiredAccountDbId");
            }

            MPRLog.d(TAG, "MyPermissionsAppListActivity: initExtras: loginExpiredAccountId="+loginExpiredAccountId);
        }

        {
            // check for new apps notification extras
            int notificationTypeExtra = intent.getIntExtra("Key_NotificationType", -1);

            if (notificationTypeExtra != -1) {
                // The extra carries the enum's ordinal, and values()[n] maps it back: 0 gives the
                // first declared constant. Sender and enum must agree on constant order, and a
                // number outside the range throws ArrayIndexOutOfBoundsException.
                V4_Notifications notificationType = V4_Notifications.values()[notificationTypeExtra];

                MPRLog.d(TAG, "MyPermissionsAppListActivity: initExtras: notificationType="+notificationType);

                // Only these two types switch the screen into notification mode; for any other
                // type the extra is just removed.
                if (notificationType == V4_Notifications.AppAccessNewPermissions ||
                        notificationType == V4_Notifications.NewAppWithoutAlternatives) {
                    mFromNewAppsNotification = true;

                    // getLongArrayExtra returns null when the extra is missing, and that null is
                    // passed to the model as is.
                    long[] appDbIds = intent.getLongArrayExtra("Key_AppsDBIds");

                    MPRLog.d(TAG, "MyPermissionsAppListActivity: initExtras: appDbIds: " + appDbIds);

                    mViewModel.setNotificationAppIds(appDbIds);

                    intent.removeExtra("Key_AppsDBIds");
                }

                intent.removeExtra("Key_NotificationType");
            }

            MPRLog.d(TAG, "MyPermissionsAppListActivity: initExtras: notificationTypeExtra="+notificationTypeExtra);
        }
    }

    private void initView() {
        mRvAppList = findViewById(R.id.rvAppList);
        mBtnAddService = findViewById(R.id.btnAddService);
        mFrameEmptyState = findViewById(R.id.frameEmptyState);
        mFrameZeroState = findViewById(R.id.frameZeroState);
        mIvAddIcon = findViewById(R.id.ivAddIcon);

        // CommonViews supplies the toolbar here and subscribes to the model's common streams in
        // observeViewModel.
        mCommonViews = new CommonViews(this);
        RenlaTecToolbar toolbar = mCommonViews.getToolbar();
        toolbar.setTitle("");
        toolbar.setBackIcon();

        mFilterView = new MyPermissionsFilterView(this);
        // The filter view starts closed and is only placed in the toolbar by setToolbarFilter. A
        // click goes to the model; the selection shown comes from the getFilterBy observer, not
        // from the click itself.
        mFilterView.setOpen(false);
        mFilterView.setClickListener(new MyPermissionsFilterView.OnFilterClickListener() {
            @Override
            public void onFilterClicked(ServiceType serviceType) {
                mViewModel.onFilterClicked(serviceType);
            }
        });

        mAppListAdapter = new MyPermissionsAppListAdapter();
        // setHasFixedSize tells RecyclerView that adapter content changes do not alter its own
        // size, so updates can skip a full relayout.
        mRvAppList.setHasFixedSize(true);
        mRvAppList.setAdapter(mAppListAdapter);
        mAppListAdapter.setListener(new MyPermissionsAppListAdapter.Listener() {
            @Override
            public void onDisconnectClicked(DB_App app) {
                showDisconnectPrompt(app);

                // Analytics log
                Bundle params = new Bundle();
                // Assumes the clicked app has an account with a service, as the chained getters
                // are not null-checked.
                params.putString("service", app.getAccount().getService().getDisplayName());
                AnalyticsManager.getInstance().logEvent(PermissionsAnalyticsUtils.REVOKE_BUTTON_CLICKED, params);
            }
        });

        // In notification mode both add controls are hidden and the button gets no click listener;
        // setAddButtonNormal returns early in this mode, so they stay hidden.
        if (mFromNewAppsNotification) {
            mBtnAddService.setVisibility(View.GONE);
            mIvAddIcon.setVisibility(View.GONE);
        } else {
            mBtnAddService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 means no expired account, the same value initExtras treats as absent.
                    startSelectService(-1);
                }
            });
        }
    }

    private void observeViewModel() {
        mCommonViews.observeCommonStreams(mViewModel.getCommonStreams());

        // Observers bound to this activity get the latest value when it starts and are removed
        // when it is destroyed.
        mViewModel.getAppList().observe(this, new Observer<MyPermissionsAppListViewModel.AppListHolder>() {
            @Override
            public void onChanged(MyPermissionsAppListViewModel.AppListHolder appListHolder) {
                handleAppList(appListHolder);
            }
        });

        mViewModel.getFilterBy().observe(this, new Observer<ServiceType>() {
            @Override
            public void onChanged(ServiceType filterByService) {
                mFilterView.setSelection(filterByService);
            }
        });

        mViewModel.getFilterOptions().observe(this, new Observer<MyPermissionsAppListViewModel.FilterOptions>() {
            @Override
            public void onChanged(MyPermissionsAppListViewModel.FilterOptions filterOptions) {
                mFilterView.setCapacity(filterOptions.capacity);
                mFilterView.setAvailableOptions(filterOptions.options);
            }
        });

        // Receives the disconnected app and opens the success dialog naming it and its service.
        mViewModel.getDisconnectSuccessEvent().observe(this, new Observer<DB_App>() {
            @Override
            public void onChanged(DB_App app) {
                showDisconnectSuccessDialog(app);
            }
        });

        mViewModel.getShowLoginScreen().observe(this, new Observer<ScriptManager.LoginParams>() {
            @Override
            public void onChanged(ScriptManager.LoginParams loginParams) {
                showLogin(loginParams);
            }
        });
    }

    private void showLogin(ScriptManager.LoginParams loginParams) {
        Intent i = new Intent(this, MyPermissionsServiceLoginActivity.class);
        // LoginParams travel as a Gson JSON string under EXTRA_LOGIN_PARAMS, so the login screen
        // has to parse the same type back with Gson.
        i.putExtra("EXTRA_LOGIN_PARAMS", new Gson().toJson(loginParams));
        startActivity(i);
    }

    private void handleAppList(MyPermissionsAppListViewModel.AppListHolder appListHolder) {
        MPRLog.d(TAG, "handleAppList() called with: appListHolder = [" + appListHolder + "]");

        // change state
        switch (appListHolder.appListState) {
            // Loading and zero states share the zero-state add button and toolbar; only zero state
            // shows its frame, and loading hides all three areas.
            case LOADING_STATE:
                mFrameZeroState.setVisibility(View.GONE);
                mFrameEmptyState.setVisibility(View.GONE);
                mRvAppList.setVisibility(View.GONE);
                setAddButtonZeroState();
                setToolbarZeroState();
                break;

            case ZERO_STATE:
                mFrameZeroState.setVisibility(View.VISIBLE);
                mFrameEmptyState.setVisibility(View.GONE);
                mRvAppList.setVisibility(View.GONE);
                setAddButtonZeroState();
                setToolbarZeroState();
                break;

            // Empty and list states both get the filter toolbar and the normal add button; only
            // the list state shows the RecyclerView and may show the tutorial.
            case EMPTY_STATE:
                mFrameZeroState.setVisibility(View.GONE);
                mFrameEmptyState.setVisibility(View.VISIBLE);
                mRvAppList.setVisibility(View.GONE);
                setToolbarFilter();
                setAddButtonNormal();
                break;

            case SHOW_LIST:
                mFrameZeroState.setVisibility(View.GONE);
                mFrameEmptyState.setVisibility(View.GONE);
                mRvAppList.setVisibility(View.VISIBLE);
                setToolbarFilter();
                setAddButtonNormal();
                // Reached on every SHOW_LIST update, but the preference check inside shows the
                // tutorial only once.
                showRiskFactorTutorialIfNeeded();
                break;
        }


        // list
        {
            ListModel<DB_App> appList = appListHolder.appList;

            // The new data is handed over first, so the adapter already holds the updated list
            // when each queued change is applied below.
            mAppListAdapter.setAppList(appList.data);

            for (;;) {
                // The loop ends when poll yields null; changes are applied one by one in the order
                // polled.
                ListChange listChange = appList.listChanges.poll();

                if (listChange == null) {
                    break;
                }

                RecyclerViewHelper.applyListChange(mAppListAdapter, listChange);
            }
        }
    }

    private void startSelectService(long loginExpiredAccountId) {
        MPRLog.d(TAG, "startSelectService() called with: loginExpiredAccountId = ["
                + loginExpiredAccountId + "]");

        Intent intent = new Intent(MyPermissionsAppListActivityBase.this, MyPermissionsSelectServiceActivity.class);
        // The id is always sent: -1 from the add button, or the expired account's id from the
        // login-expired dialog.
        intent.putExtra("Key_LoginExpiredAccountDbId",
                loginExpiredAccountId);

        startActivity(intent);
    }

    private void setAddButtonZeroState() {
        mIvAddIcon.setVisibility(View.GONE);
        mBtnAddService.setText(R.string.mypermissions_add_service_button_zero_state);
    }

    private void setAddButtonNormal() {
        // In notification mode the add controls stay as initView left them, hidden.
        if (mFromNewAppsNotification) {
            return;
        }

        mIvAddIcon.setVisibility(View.VISIBLE);

        // The padding is never reset by setAddButtonZeroState, so once applied it remains after a
        // return to the zero state.
        int paddingV = getResources().getDimensionPixelSize(R.dimen.renlatec_scalable_size_20dp);
        int paddingH = getResources().getDimensionPixelSize(R.dimen.renlatec_scalable_size_60dp);

        mBtnAddService.setPadding(paddingH, paddingV, paddingH, paddingV);
        mBtnAddService.setText(R.string.mypermissions_add_service_button_normal);
    }

    private void setToolbarZeroState() {
        RenlaTecToolbar toolbar = mCommonViews.getToolbar();
        toolbar.clearAll();
        toolbar.setBackIcon();
        toolbar.setMainIcons(RenlaTecToolbar.MainButtonVisibility.MENU_START_LOGO_END);
    }

    private void setToolbarFilter() {
        // In notification mode the filter is never offered, so the toolbar keeps whatever setup
        // was last applied to it.
        if (mFromNewAppsNotification) {
            return;
        }

        RenlaTecToolbar toolbar = mCommonViews.getToolbar();

        toolbar.clearAll();
        toolbar.setBackIcon();
        toolbar.setCustomIconRight(R.drawable.ic_toolbar_filter, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the filter view between open and closed.
                mFilterView.setOpen(!mFilterView.isOpen());
            }
        });
        toolbar.setCustomView(mFilterView);
    }

    private void showDisconnectPrompt(DB_App app) {
        MPRLog.d(TAG, "showDisconnectPrompt() called with: app = [" + app + "]");

        // Stored before the prompt appears because the confirm path only passes the feature id;
        // the model is what knows which app to disconnect.
        mViewModel.setAppToDisconnect(app);

        RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();
        dialog.setShowXButton(true);
        dialog.setDialogAreaSolidBackground(true);
        dialog.setTitleText(getString(R.string.mypermissions_disconnect_prompt_title, app.getName()));
        dialog.setContentText(getString(R.string.mypermissions_disconnect_prompt_content));
        // Button index 0 is the confirm label that onDialogResult checks; styles line up with
        // labels by index.
        dialog.setNumberOfButtons(2);
        dialog.setButtonLabels(new String[]{getString(R.string.mypermissions_disconnect_prompt_btn_yes), getString(R.string.mypermissions_disconnect_prompt_btn_cancel)});
        dialog.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1, R.style.RenlaTecTransparentGreyButton});
        dialog.setShowTextInput(false);

        RenlaTecUiUtils.showDialogWithTransition(this, dialog, DISCONNECT_PROMPT_TAG);
    }

    private void showDisconnectSuccessDialog(DB_App app) {
        MPRLog.d(TAG, "showDisconnectSuccessDialog() called with: app = [" + app + "]");

        RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();
        dialog.setShowXButton(false);
        dialog.setDialogAreaSolidBackground(false);
        // The title names both the disconnected app and its service.
        dialog.setSimpleCenterLayout(R.drawable.renlatec_ic_approved,
                getString(R.string.mypermissions_disconnect_success_title,
                        app.getName(), app.getService().getDisplayName()),
                "");
        dialog.setNumberOfButtons(1);
        dialog.setButtonLabels(new String[]{getString(R.string.mypermissions_disconnect_success_btn)});
        dialog.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1});
        dialog.setShowTextInput(false);

        RenlaTecUiUtils.showDialogWithTransition(this, dialog, DISCONNECT_SUCCESS_TAG);
    }

    private void showRiskFactorTutorialIfNeeded() {
        MPRLog.d(TAG, "showRiskFactorTutorialIfNeeded() called");

        Preference<Boolean> tutorialShown = MyPermissionsPrefs.instance().RISK_FACTOR_TUTORIAL_SHOWN;

        if (tutorialShown.get()) {
            // tutorial already shown, do nothing
            return;
        }

        // The flag is set before the dialog is shown, so the tutorial counts as seen even if it is
        // dismissed at once.
        tutorialShown.set(true);

        RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();
        dialog.setShowXButton(false);
        dialog.setDialogAreaSolidBackground(false);
        // The dialog receives the RiskFactorTutorial class, not an instance, to build its centre
        // view from.
        dialog.setCenterViewFactory(RiskFactorTutorial.class);
        dialog.setNumberOfButtons(1);
        dialog.setButtonLabels(new String[]{getString(R.string.mypermissions_risk_factor_tutorial_btn)});
        dialog.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1});
        dialog.setShowTextInput(false);

        RenlaTecUiUtils.showDialogWithTransition(this, dialog, RISK_FACTOR_TUTORIAL_TAG);
    }

    private void showLoginExpiredDialog(long loginExpiredAccountId) {
        MPRLog.d(TAG, "showLoginExpiredDialog() called with: accountId = [" + loginExpiredAccountId + "]");

        String serviceName = mViewModel.accountIdToServiceName(loginExpiredAccountId);

        RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();

        Bundle dialogArgs = new Bundle();
        dialogArgs.putLong("Key_LoginExpiredAccountDbId",
                loginExpiredAccountId);

        // The account id rides in the dialog's result args; onDialogResult reads it back from
        // extraData under the same key, so no field is needed.
        dialog.setResultArgs(dialogArgs);
        dialog.setShowXButton(true);
        dialog.setDialogAreaSolidBackground(true);
        dialog.setTitleText(getString(R.string.mypermissions_login_expired_prompt_title, serviceName));
        dialog.setContentText(getString(R.string.mypermissions_login_expired_prompt_content, serviceName));
        dialog.setNumberOfButtons(1);
        dialog.setButtonLabels(new String[]{getString(R.string.mypermissions_login_expired_prompt_btn, serviceName)});
        dialog.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1});
        dialog.setShowTextInput(false);

        RenlaTecUiUtils.showDialogWithTransition(this, dialog, LOGIN_EXPIRED_TAG);
    }

    //
    // activity result
    //

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_CODE_START_BUTTON_CLICKED ends the welcome cards and RESULT_CODE_BACK_BUTTON_CLICKED
        // closes this screen.
        if (requestCode == RenlaTecWelcomeCardStackView.REQUEST_CODE_SHOW_WELCOME_CARD) {
            // Other result codes for the welcome cards, and all other request codes, are ignored.
            if (resultCode == RenlaTecWelcomeCardStackView.RESULT_CODE_START_BUTTON_CLICKED){
                mPermissionsWelcomeCards.onWelcomeCardEnded();
            }else if (resultCode == RenlaTecWelcomeCardStackView.RESULT_CODE_BACK_BUTTON_CLICKED){
                finish();
            }

        }

    }

    //
    // dialog listener
    //

    @Override
    public void onDialogResult(String tag, int buttonIndex, Bundle extraData) {
        MPRLog.d(TAG, "onDialogResult() called with: dialogTag = [" + tag + "], buttonIndex = ["
                + buttonIndex + "], extraData = [" + extraData + "]");

        // The tag is dereferenced without a null check; the success and tutorial dialogs match no
        // branch and take no action.
        if (tag.equals(DISCONNECT_PROMPT_TAG)) {
            if (buttonIndex == 0) {
                // Yes button clicked
                mSubscriptionHelper.usePaidFeature(DISCONNECT_APP_FEATURE_ID);
            }
        } else if (tag.equals(LOGIN_EXPIRED_TAG)) {
            // The id comes from the result args set in showLoginExpiredDialog; Bundle.getLong
            // returns 0 if the key is missing.
            if (buttonIndex == 0) {
                // login expired prompt button clicked
                startSelectService(extraData.getLong("Key_LoginExpiredAccountDbId"));
            }
        }
    }

    /**
     * Cancelling any dialog takes no action here.
     */
    @Override
    public void onDialogCancel(String tag, Bundle extraData) {

    }
}
