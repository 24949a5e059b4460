/*
 * Builds the main dashboard: a toolbar and a RecyclerView of feature cards, each card's tap routed
 * through a DashboardLauncher. Creation wires the recovery-email reminder LiveData to a snackbar,
 * refreshes that reminder, and shows either the what's-new popup or the survey popup. Every resume
 * cancels and reschedules a delayed paywall check, which polls while the what's-new popup is
 * flagged as open and stops once the activity is no longer resumed. The flag
 * mWhatsNewPopupIsDisplayed is shared state: onCreate sets it from the popup manager and
 * onActivityResult clears it. While the reminder snackbar is visible, the adapter holds a footer
 * element as tall as the snackbar.
 */
package com.renlatec.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.garlavo.managers.MyBrowserManager;
import com.renlatec.R;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.subscription.model.RenlaTecSubscriptionManager;
import com.renlatec.common.subscription.prefs.SubscriptionPrefs;
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionUiHelper;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.ui.util.SnackbarUtils;
import com.renlatec.common.ui.views.Dashboard.DashboardAdapter;
import com.renlatec.common.ui.views.Dashboard.DashboardCardElement;
import com.renlatec.common.ui.views.Dashboard.DashboardElement;
import com.renlatec.common.ui.views.Dashboard.DashboardFooterElement;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.data.ProductHuntCampaign;
import com.renlatec.myvault.migration.managers.MigrationManager;
import com.renlatec.old.mypermissions.v4.activities.MP4Activity;
import com.renlatec.securitycenter.managers.RecoveryEmailVerificationManager;
import com.renlatec.securitycenter.models.EmailSetupStatus;
import com.renlatec.securitycenter.views.EmailSetupUiHelper;
import com.renlatec.subscription.RenlaTecProductHuntPaywallFragment;
import com.renlatec.ui.DashboardLauncher;
import com.renlatec.ui.popup.survey.manager.RenlaTecSurveyManager;
import com.renlatec.ui.popup.whatsnew.manager.RenlaTecWhatsNewPopupManager;

import java.util.ArrayList;

public class RenlaTecDashboardActivity extends RenlaTecBaseActivity {

    public static final String TAG = RenlaTecDashboardActivity.class.getSimpleName();

    private ViewGroup mRootLayout;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private DashboardAdapter mAdapter;

    private ArrayList<DashboardElement> mDashboardElements;
    private RenlaTecSubscriptionUiHelper mSubscriptionUiHelper;
    private EmailSetupUiHelper mEmailSetupHelper;
    private Snackbar mSnackbar;
    private DashboardLauncher launcher;
    /**
     * Set in onCreate from the popup manager's return value and cleared when the popup's request
     * code comes back in onActivityResult. Both the survey popup and showPaywallRunnable check it
     * before showing anything.
     */
    private Boolean mWhatsNewPopupIsDisplayed = false;
    /**
     * Kept as a single field so that removeCallbacks in showPaywallIfNeeded cancels both the first
     * delayed post and any retries it posts of itself.
     */
    private Runnable showPaywallRunnable = new Runnable() {

        @Override
        public void run() {
            // If the activity has dropped below RESUMED when this fires, nothing is shown and
            // nothing is reposted, so the chain ends until the next onResume schedules it again.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                if (!mWhatsNewPopupIsDisplayed) {
                    // An active Product Hunt campaign gets the special paywall fragment under the
                    // "producthunt" tag. Otherwise the default paywall is shown.
                    if (ProductHuntCampaign.isProductHuntTriggered()) {
                        mSubscriptionUiHelper.showSpecialPaywall(new RenlaTecProductHuntPaywallFragment(), "producthunt");
                    } else {
                        mSubscriptionUiHelper.showPaywall();
                    }
                } else {
                    // Retries every 100 ms while the what's-new popup is up. Reposting `this`
                    // keeps the same instance, so a later removeCallbacks still cancels the retry.
                    long DEFAULT_CHECK_INTERVAL = 100;
                    UiHandler.get().postDelayed(this, DEFAULT_CHECK_INTERVAL);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing 0 for both animations disables the transition animation into this activity.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // Both helpers exist before the layout and the observer are set up, because the paywall
        // runnable and the snackbar actions call them later.
        mSubscriptionUiHelper = new RenlaTecSubscriptionUiHelper(this);
        mEmailSetupHelper = new EmailSetupUiHelper(this);
        setContentView(R.layout.renlatec_main_layout);
        // The card lambdas read this field when a card is tapped, so it must be set before the
        // user can interact with the list.
        launcher = new DashboardLauncher(this);
        initView();
        observeViewModel();

        // Refresh the status whenever the UI is ready to show it
        RecoveryEmailVerificationManager.instance().refreshReminderStatus();

        // The what's-new popup takes priority. The survey is offered only when that popup was not
        // shown, so at most one of the two appears on creation.
        showWhatsNewPopupIfNeeded();
        if (!mWhatsNewPopupIsDisplayed) {
            RenlaTecSurveyManager.getInstance().showPopup(this);
        }

        // The launching intent is forwarded on every creation of this activity.
        MyBrowserManager.getInstance().handleIntent(this, getIntent());

    }

    /**
     * Sets the toolbar as the action bar with no back icon, an empty title, and the menu at the
     * start with the logo at the end. It then attaches a vertical linear list of the dashboard
     * cards.
     */
    private void initView() {
        RenlaTecToolbar toolbar = findViewById(R.id.renlatec_toolbar);
        toolbar.removeBackIcon();
        toolbar.setTitle("");
        toolbar.setMainIcons(RenlaTecToolbar.MainButtonVisibility.MENU_START_LOGO_END);
        setSupportActionBar(toolbar);

        mContext = this;
        mRootLayout = findViewById(R.id.main_layout);
        // RecyclerView

        mRecyclerView = findViewById(R.id.cardsList);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mDashboardElements = getmDashboardElements();
        // Card height is computed once from the complete list, including the debug-only card when
        // it is present. Footers added later do not change it.
        mAdapter = new DashboardAdapter(mDashboardElements, RenlaTecUiUtils.calculateDashboardCardHeight(this, mDashboardElements));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Returns the cards in display order: 11 in a normal build and 12 in a debug build. Each card
     * gets freshly loaded gradient and icon drawables and a click action.
     */
    private ArrayList<DashboardElement> getmDashboardElements() {
        ArrayList<DashboardElement> myDataset = new ArrayList<>();
        myDataset.add(
                new DashboardCardElement(
                        getString(R.string.renlatec_dashboard_hide_photos_title),
                        getString(R.string.renlatec_dashboard_hide_photos_content),
                        R.color.renlatec_blue_3,
                        getDrawable(R.drawable.ic_renlatec_dashboard_hide_photos_gradient),
                        getDrawable(R.drawable.ic_renlatec_dashboard_hide_photos),
                        () -> launcher.onHidePhotos()
                ));
        myDataset.add(
                new DashboardCardElement(
                        getString(R.string.renlatec_dashboard_hide_contacts_title),
                        getString(R.string.renlatec_dashboard_hide_contacts_content),
                        R.color.renlatec_pink,
                        getDrawable(R.drawable.ic_renlatec_dashboard_hide_contacts_gradient),
                        getDrawable(R.drawable.ic_renlatec_dashboard_hide_contacts),
                        () -> launcher.onHideContactsClick()
                ));
        myDataset.add(
                new DashboardCardElement(
                        getString(R.string.renlatec_dashboard_manage_passwords_title),
                        getString(R.string.renlatec_dashboard_manage_passwords_content),
                        R.color.renlatec_blue,
                        getDrawable(R.drawable.ic_renlatec_dashboard_manage_passwords_gradient),
                        getDrawable(R.drawable.ic_renlatec_dashboard_manage_passwords),
                        () -> launcher.onPasswordManagerClick()
                ));
        myDataset.add(
                new DashboardCardElement(
                        getString(R.string.renlatec_dashboard_browse_annonymously_title),
                        getString(R.string.renlatec_dashboard_browse_annonymously_content),
                        R.color.renlatec_purple,
                        getDrawable(R.drawable.ic_renlatec_dashboard_browse_anonymously_gradient),
                        getDrawable(R.drawable.ic_renlatec_dashboard_browse_anonymously),
                        () -> launcher.onMyBrowserClick()
                ));
        myDataset.add(
                new DashboardCardElement(
                        getString(R.string.renlatec_dashboard_lock_apps_title),
                        getString(R.string.renlatec_dashboard_lock_apps_content),
                        R.color.renlatec_pink,
                        getDrawable(R.drawable.ic_renlatec_dashboard_lock_apps_gradient),
                        getDrawable(R.drawable.ic_renlatec_dashboard_lock_apps),
                        () -> launcher.onAppLockClick()
                ));
        myDataset.add(
                new DashboardCardElement(
                        getString(R.string.renlatec_dashboard_hide_location_title),
                        getString(R.string.renlatec_dashboard_hide_location_content),
                        R.color.renlatec_blue,
                        getDrawable(R.drawable.ic_renlatec_dashboard_hide_location_gradient),
                        getDrawable(R.drawable.ic_renlatec_dashboard_hide_location),
                        () -> launcher.onHideLocationClicked()
                ));
        myDataset.add(
                new DashboardCardElement(
                        getString(R.string.renlatec_dashboard_protect_wifi_title),
                        getString(R.string.renlatec_dashboard_protect_wifi_content),
                        R.color.renlatec_purple,
                        getDrawable(R.drawable.ic_renlatec_dashboard_protect_wifi_gradient),
                        getDrawable(R.drawable.ic_renlatec_dashboard_protect_wifi),
                        () -> launcher.onSecureLocationClicked()
                ));
        myDataset.add(
                new DashboardCardElement(
                        getString(R.string.renlatec_dashboard_clean_permissions_title),
                        getString(R.string.renlatec_dashboard_clean_permissions_content),
                        R.color.renlatec_blue_3,
                        getDrawable(R.drawable.ic_renlatec_dashboard_social_permissions_gradient),
                        getDrawable(R.drawable.ic_renlatec_dashboard_social_permissions),
                        () -> launcher.onMyPermissionClick()
                ));
        // The debug card sits between the permissions card and the change-location card. It uses
        // literal English strings and starts MP4Activity directly instead of going through the
        // launcher.
        if (DebugLevelManager.instance().isDebugBuild()){
            myDataset.add(
                    new DashboardCardElement(
                            "Open old MyPermissions",
                            "Debug version only",
                            R.color.renlatec_blue_3,
                            getDrawable(R.drawable.ic_renlatec_dashboard_social_permissions_gradient),
                            getDrawable(R.drawable.ic_renlatec_dashboard_social_permissions),
                            () -> startActivity(new Intent(this, MP4Activity.class))
                    ));
        }
        myDataset.add(
                new DashboardCardElement(
                        getString(R.string.renlatec_dashboard_change_location_title),
                        getString(R.string.renlatec_dashboard_change_location_content),
                        R.color.renlatec_pink,
                        getDrawable(R.drawable.ic_renlatec_dashboard_change_location_gradient),
                        getDrawable(R.drawable.ic_renlatec_dashboard_change_location),
                        () -> launcher.onChangeLocationClicked()
                ));

        myDataset.add(
                new DashboardCardElement(
                        getString(R.string.renlatec_dashboard_private_notes_title),
                        getString(R.string.renlatec_dashboard_private_notes_content),
                        R.color.renlatec_blue_3,
                        getDrawable(R.drawable.ic_renlatec_dashboard_private_notes_gradient),
                        getDrawable(R.drawable.ic_renlatec_dashboard_private_notes),
                        () -> launcher.onPrivateNotesClick()
                ));

        myDataset.add(
                new DashboardCardElement(
                        getString(R.string.renlatec_dashboard_hide_files_title),
                        getString(R.string.renlatec_dashboard_hide_files_content),
                        R.color.renlatec_blue,
                        getDrawable(R.drawable.ic_renlatec_dashboard_hide_files_gradient),
                        getDrawable(R.drawable.ic_renlatec_dashboard_hide_files),
                        () -> launcher.onHideFiles()
                ));
        return myDataset;
    }

    /**
     * Observes with this activity as lifecycle owner, so updates arrive only while it is active. A
     * null status is ignored, mShowReminder true shows the snackbar for that setup status, and
     * false dismisses it.
     */
    private void observeViewModel() {
        RecoveryEmailVerificationManager.instance().getShowEmailReminder().observe(this,
                reminderStatus -> {
                    MPRLog.d(TAG, "RenlaTecDashboardActivity: observeViewModel: reminderStatus=" + reminderStatus);
                    if (reminderStatus == null) {
                        return;
                    }
                    if (reminderStatus.mShowReminder) {
                        showSnackbar(reminderStatus.mSetupStatus);
                    } else {
                        hideSnackbar();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // request code of the what's new popup
        if (requestCode == RenlaTecWhatsNewPopupManager.REQUEST_CODE_SHOW_WHATS_NEW_POPUP) {
            // After this, the next 100 ms retry of the paywall runnable can show the paywall.
            // onResume also reschedules the check when the activity returns to the foreground.
            mWhatsNewPopupIsDisplayed = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the paywall or other screens. The
        // preference and subscription checks inside decide whether anything is scheduled.
        showPaywallIfNeeded();
        showEmailReminderPopupIfNeeded();
    }

    private void showPaywallIfNeeded() {
        // Cancels any pending or retrying post first, so repeated resumes never queue more than
        // one paywall check.
        UiHandler.get().removeCallbacks(showPaywallRunnable);

        Boolean wasPaywallShown = SubscriptionPrefs.instance().PREF_PAYWALL_WAS_SHOWN.get();
        boolean specialCampaignIsRunning = ProductHuntCampaign.isProductHuntTriggered();
        // Despite its name, this is true when the paywall was already shown and no campaign is
        // running, and in that case nothing is scheduled. Example: shown before with the campaign
        // on gives false, so a non-subscriber still gets the special paywall. Never shown gives
        // false, so the default paywall is scheduled.
        boolean paywallShouldBeDisplayed = wasPaywallShown && !specialCampaignIsRunning;
        boolean isUserSubscribed = RenlaTecSubscriptionManager.instance().isSubscribed();

        if (!isUserSubscribed && !paywallShouldBeDisplayed) {
            long DELAY_TIME = 1000;
            // First check runs one second after resume.
            UiHandler.get().postDelayed(showPaywallRunnable, DELAY_TIME);
        }
    }

    /**
     * Checked on every resume. The popup uses a new EmailSetupUiHelper rather than the one held in
     * mEmailSetupHelper.
     */
    private void showEmailReminderPopupIfNeeded() {
        if (RecoveryEmailVerificationManager.instance().shouldShowEmailReminderPopup()) {
            // Finally, we want to show the email reminder
            new EmailSetupUiHelper(this).showEmailReminderPopup();
        }
    }

    private void showWhatsNewPopupIfNeeded() {
        // showPopup's boolean result is stored as the flag, so it reflects whether the popup was
        // actually displayed.
        mWhatsNewPopupIsDisplayed = RenlaTecWhatsNewPopupManager.getInstance().showPopup(RenlaTecDashboardActivity.this);
    }

    private void showSnackbar(EmailSetupStatus status) {
        MPRLog.d(TAG, "showSnackbar() called with: status = [" + status + "]");
        // Repeated "show" emissions while the snackbar is visible are dropped, so snackbars and
        // footers never stack.
        if (mSnackbar != null && mSnackbar.isShown()) {
            // already showing
            return;
        }

        // Choice of action follows the status. If the email needs verification, the button reads
        // "verify" and opens the email-sent dialog; otherwise it reads "set" and opens the setup
        // screen.
        Runnable verifyAction = () -> showEmailVerificationPopup();
        Runnable setupAction = () -> showEmailSetup();

        // The final Runnable is passed to SnackbarUtils separately from the action and reports the
        // dismissal to RecoveryEmailVerificationManager.
        mSnackbar = SnackbarUtils.createSwipeableSnackbar(
                mRootLayout, getString(R.string.securitycenter_msg_recovery_email_set_reminder),
                R.color.securitycenter_snackbar_bg,
                (status.emailNeedsVerification()) ?
                        getText(R.string.securitycenter_action_verify) :
                        getText(R.string.securitycenter_action_set),
                R.color.securitycenter_snackbar_text_color,
                status.emailNeedsVerification() ? verifyAction : setupAction,
                new Runnable() {
                    @Override
                    public void run() {
                        RecoveryEmailVerificationManager.instance().onReminderDismissed();
                    }
                });

        // onShown measures the snackbar's laid-out view and adds a footer of that height, so a 150
        // px snackbar adds a 150 px footer. onDismissed removes the footer again, whatever caused
        // the dismissal.
        mSnackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
                if (mAdapter != null) {
                    mAdapter.removeFooterElement();
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
                int height = snackbar.getView().getHeight();
                addFooterElement(height);
            }
        });
        mSnackbar.show();
    }

    /**
     * Null-checks the adapter before adding the footer.
     */
    private void addFooterElement(int height) {
        if (mAdapter != null) {
            DashboardFooterElement element = new DashboardFooterElement(height);
            mAdapter.addFooterElement(element);
        }
    }

    private void hideSnackbar() {
        MPRLog.d(TAG, "hideSnackbar() called");
        // Dismissing here fires the callback's onDismissed, which also removes the footer.
        if (mSnackbar != null && mSnackbar.isShown()) {
            mSnackbar.dismiss();
        }
    }

    private void showEmailSetup() {
        mEmailSetupHelper.showEmailSetupActivity();
    }

    private void showEmailVerificationPopup() {
        mEmailSetupHelper.showEmailSentDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whenever this activity is destroyed, so MigrationManager's executor is shut down
        // each time the dashboard goes away.
        MigrationManager.getInstance().shutDownExecutorService();
    }
}
