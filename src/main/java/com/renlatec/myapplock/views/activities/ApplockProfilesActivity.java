/*
 * Shows the app lock profiles in a RecyclerView and passes each user action to
 * ApplockProfilesViewModel. The activity observes the view model's LiveData streams to redraw the
 * list, open the delete or snooze dialogs, start the accessibility flow, or begin adding a
 * profile. Adding and editing both open ApplockSelectAppsActivity for a result, and
 * onActivityResult reports the outcome back to the view model. Adding a profile and tapping an
 * expired profile both go through the subscription helper, using the paid-feature ids registered
 * in initSubscription. In onCreate, the view model is fetched before initView and observeViewModel
 * run, because both read from it.
 */
package com.renlatec.myapplock.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.arch.lists.ListChange;
import com.renlatec.common.arch.lists.ListModel;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.subscription.model.PaidFeature;
import com.renlatec.common.subscription.model.PaidFeatureUIFlow;
import com.renlatec.common.subscription.ui.RenlaTecFeatureLimitDialogFlow;
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionUiHelper;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecAlertDialogFragment;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.util.RecyclerViewHelper;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.myapplock.R;
import com.renlatec.myapplock.model.ApplockAnalytics;
import com.renlatec.myapplock.model.ApplockPaidFeatureParams;
import com.renlatec.myapplock.model.Profile;
import com.renlatec.myapplock.viewmodels.ApplockProfilesViewModel;
import com.renlatec.myapplock.views.ApplockActivityDelegate;
import com.renlatec.myapplock.views.ApplockWelcomeCards;
import com.renlatec.myapplock.views.adapters.ProfilesListAdapter;
import com.renlatec.common.ui.views.welcome_cards.RenlaTecWelcomeCardStackView;

/**
 * The activity that shows the full list of profiles
 */
public class ApplockProfilesActivity extends RenlaTecBaseActivity
        implements ProfilesListAdapter.Listener, RenlaTecDialogListener {
    private static final String TAG = "ApplockProfilesActivity";

    /**
     * Dialog fragment tags; onDialogResult and onDialogCancel tell the two dialogs apart only by
     * these strings, so each must stay distinct.
     */
    private static final String TAG_CONFIRM_DELETE = "TAG_CONFIRM_DELETE";
    /**
     * Bundle key that keeps the profile being edited across activity recreation.
     */
    private static final String STATE_SELECTED_PROFILE_POSITION = "STATE_SELECTED_PROFILE_POSITION";
    private static final String TAG_SNOOZE = "TAG_SNOOZE";
    private static final String TAG_ADD_PROFILE_FEATURE_LIMIT_DIALOG
            = "TAG_ADD_PROFILE_FEATURE_LIMIT_DIALOG";

    /**
     * Paid-feature ids given to setupPaidFeature and usePaidFeature. They share the values 1 and 2
     * with the request codes below, but the two sets go to different APIs and never meet in one
     * switch.
     */
    private static final int PREMIUM_FEATURE_ADD_PROFILE = 1;
    private static final int PREMIUM_FEATURE_EXPIRED_PROFILE_CLICK = 2;

    /**
     * Request codes matched in onActivityResult, next to the welcome-card request code.
     */
    private static final int REQUEST_CODE_EDIT_PROFILE = 1;
    private static final int REQUEST_CODE_NEW_PROFILE = 2;
    /**
     * Milliseconds used for every item animation and also passed to the adapter, so the adapter's
     * own animations keep the same pace.
     */
    private static final long RECYCLERVIEW_ANIMATION_DURATION = 200L;

    private RecyclerView mRvProfiles;
    private ProfilesListAdapter mProfilesAdapter;
    private RenlaTecSubscriptionUiHelper mSubscriptionHelper;
    private ApplockProfilesViewModel mViewModel;
    private CommonViews mCommonViews;
    private ApplockActivityDelegate mApplockActivityDelegate;
    /**
     * -1 means no edit is pending. onEditClicked sets it before opening the editor, because the
     * result intent does not carry the position back to onActivityResult.
     */
    private int mSelectedProfilePosition = -1;
    private Button mBtnAddProfile;
    private ImageView mPremiumIcon;
    private ApplockWelcomeCards mApplockWelcomeCards = new ApplockWelcomeCards();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the pending edit position so an edit result that arrives after recreation
            // still targets the right row.
            mSelectedProfilePosition = savedInstanceState.getInt(STATE_SELECTED_PROFILE_POSITION, -1);
        }
        // ViewModelProviders.of(this) returns the same view model instance across configuration
        // changes, so the profile list and pending events outlive a rotation.
        mViewModel = ViewModelProviders.of(this).get(ApplockProfilesViewModel.class);
        setContentView(R.layout.applock_profiles_activity);
        // initView must run before observeViewModel, since observers can fire at once and they
        // touch the adapter, RecyclerView and buttons it creates.
        initView();
        observeViewModel();
        initSubscription();
        // When no welcome cards are shown, they count as already seen; otherwise the view model is
        // told only when the cards finish, through REQUEST_CODE_SHOW_WELCOME_CARD below.
        if (!mApplockWelcomeCards.showWelcomeCardsIfNeeded(this)) {
            mViewModel.onWelcomeCardsShown();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with stopTimer in onStop, so the adapter's timer runs while the activity is
        // visible.
        mProfilesAdapter.startTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mProfilesAdapter.stopTimer();
        // Refreshes the protected-apps analytics property each time the screen stops, after any
        // edits made here.
        ApplockAnalytics.updateProtectedAppsProperty();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the delegate release its own resources along with the activity.
        mApplockActivityDelegate.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_PROFILE_POSITION, mSelectedProfilePosition);
    }

    private void initView() {
        mCommonViews = new CommonViews(this);
        // The delegate shares the view model's delegate and receives an empty callback, so
        // finishing the accessibility flow triggers nothing on this screen.
        mApplockActivityDelegate = new ApplockActivityDelegate(
                this,
                mViewModel.getApplockViewModelDelegate(),
                // no action required on accessibility flow completion
                applockActivated -> {});

        RenlaTecToolbar toolbar = findViewById(R.id.renlatec_toolbar);
        toolbar.setTitle("");
        toolbar.setBackIcon();
        toolbar.setMainIcons(RenlaTecToolbar.MainButtonVisibility.MENU_START_LOGO_END);

        mProfilesAdapter = new ProfilesListAdapter();

        mRvProfiles = findViewById(R.id.rv_profiles_list);
        // The cast relies on the RecyclerView's default item animator being a SimpleItemAnimator.
        // Turning off change animations makes updated rows rebind in place instead of
        // cross-fading, which suits the payload updates sent from handleProfileList.
        SimpleItemAnimator animator = (SimpleItemAnimator) mRvProfiles.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(RECYCLERVIEW_ANIMATION_DURATION);
        animator.setMoveDuration(RECYCLERVIEW_ANIMATION_DURATION);
        animator.setAddDuration(RECYCLERVIEW_ANIMATION_DURATION);
        animator.setRemoveDuration(RECYCLERVIEW_ANIMATION_DURATION);
        mProfilesAdapter.setAnimationDuration(RECYCLERVIEW_ANIMATION_DURATION);
        // The RecyclerView's own size does not depend on its contents, so adapter changes skip a
        // full relayout.
        mRvProfiles.setHasFixedSize(true);
        mRvProfiles.setLayoutManager(new LinearLayoutManager(this));
        mRvProfiles.setAdapter(mProfilesAdapter);
        mProfilesAdapter.setListener(this);

        mBtnAddProfile = findViewById(R.id.btnAddProfile);
        // mSubscriptionHelper is only assigned later, in initSubscription. This works because the
        // lambda reads the field only when the button is clicked, after onCreate has finished.
        mBtnAddProfile.setOnClickListener(
                v -> mSubscriptionHelper.usePaidFeature(PREMIUM_FEATURE_ADD_PROFILE));

        mPremiumIcon = findViewById(R.id.ic_premium_icon);
    }

    private void observeViewModel() {
        mCommonViews.observeCommonStreams(mViewModel.getCommonStreams());

        // The view model can ask for the first profile to be created directly; this opens the
        // editor without the paid-feature check.
        mViewModel.getEventAddFirstProfile().observe(
                this,
                unused -> addNewProfile());

        mViewModel.getEventConfirmDeletePopup().observe(
                this,
                unused -> showDeletePopup());

        mViewModel.getEventSnoozePopup().observe(
                this,
                unused -> showSnoozePopup());

        mViewModel.getProfilesList().observe(
                this,
                this::handleProfileList);

        mViewModel.getSubscribedState().observe(
                this,
                this::updateSubscribedState);

        // The view model decides when the accessibility flow is needed, and the delegate then
        // starts it if required.
        mViewModel.getStartAccessibilityFlow().observe(
                this,
                unused -> mApplockActivityDelegate.startAccessibilityFlowIfNeeded(false));
    }

    private void initSubscription() {
        mSubscriptionHelper = new RenlaTecSubscriptionUiHelper(this);

        // setup premium feature for adding a new profile
        PaidFeature addProfileFeature = new PaidFeature(
                unused -> addNewProfile(),
                subscriptionPlan -> mViewModel.isAddProfileAllowed());

        // the profile is expired, so show the premium popup, but we don't do any action after
        // subscription is completed
        PaidFeature expiredProfileFeature = new PaidFeature(
                unused -> {},
                subscriptionPlan -> false);

        RenlaTecFeatureLimitDialogFlow limitDialogFlow
                = mSubscriptionHelper.createDefaultFeatureLimitDialogFlow(
                        () -> getString(R.string.applock_limited_feature_dialog_desc_prefix),
                        () -> {
                            // The description is built lazily, each time the dialog is shown. For
                            // example, with maxProfiles 1 the singular string is used, while with
                            // 3 the plural string is formatted with 3.
                            int maxProfiles = ApplockPaidFeatureParams.getMaxProfiles();
                            int desc = maxProfiles == 1 ? R.string.applock_max_profiles_reached_desc_single :
                                    R.string.applock_max_profiles_reached_desc;
                            return getString(desc, maxProfiles);
                        },
                        TAG_ADD_PROFILE_FEATURE_LIMIT_DIALOG);

        mSubscriptionHelper.setupPaidFeature(
                PREMIUM_FEATURE_ADD_PROFILE,
                new PaidFeatureUIFlow(
                        addProfileFeature,
                        limitDialogFlow));

        // Both paid features reuse one limit dialog flow and therefore share its fragment tag and
        // text.
        mSubscriptionHelper.setupPaidFeature(
                PREMIUM_FEATURE_EXPIRED_PROFILE_CLICK,
                new PaidFeatureUIFlow(
                        expiredProfileFeature,
                        limitDialogFlow));
    }

    private void handleProfileList(ListModel<Profile> model) {
        // reset the list in the adapter
        mProfilesAdapter.setProfilesList(model.data);

        // process individual changes to show smooth animations
        ListChange listChange;
        // poll removes each change from the queue as it is applied. If LiveData delivers the same
        // model again, it finds an empty queue and replays nothing.
        while ((listChange = model.listChanges.poll()) != null) {
            // expand newly added profiles
            if (listChange.changeType == ListChange.ChangeType.ITEM_ADDED) {
                // The flag is set before the change is applied, so the inserted row is bound
                // already expanded.
                model.data.get(listChange.startPosition).setExpanded(true);
            }

            // adjust payload
            if (listChange.changeType == ListChange.ChangeType.ITEM_CHANGED) {
                // A non-null payload lets the adapter do a partial bind of the changed row instead
                // of a full rebind.
                listChange.payload = "PAYLOAD_GENERAL_UPDATE";
            }

            RecyclerViewHelper.applyListChange(mProfilesAdapter, listChange);

            if (listChange.changeType == ListChange.ChangeType.ITEM_ADDED ||
                    listChange.changeType == ListChange.ChangeType.ITEM_REMOVED) {
                // Delete buttons depend on how many profiles exist, so only inserts and removals
                // refresh them.
                mProfilesAdapter.updateDeleteVisibility();
            }

            // scroll to first profile when added or moved to top
            boolean isMovedToTop = listChange.changeType == ListChange.ChangeType.ITEM_MOVED &&
                    listChange.endPosition == 0;
            if (listChange.changeType == ListChange.ChangeType.ITEM_ADDED || isMovedToTop) {
                mRvProfiles.scrollToPosition(0);
            }
        }

        // The add button's premium look depends on the profile count, which may just have changed.
        updatePremiumIcon();
    }

    @Override
    public void onActiveSwitchChecked(int position, boolean isChecked) {
        // Every toggle goes to the view model, but analytics records only switching a profile on.
        mViewModel.onActiveChanged(position, isChecked, true);
        if (isChecked) {
            AnalyticsManager.getInstance().logEvent(
                    ApplockAnalytics.ACTIVE_PROFILE_CHANGED);
        }
    }

    @Override
    public void onEditClicked(int position) {
        Intent intent = new Intent(this, ApplockSelectAppsActivity.class);
        // Only the position is passed; the editor resolves the profile from it.
        intent.putExtra("EXTRA_EDITED_PROFILE_POSITION", position);
        mSelectedProfilePosition = position;
        startActivityForResult(intent, REQUEST_CODE_EDIT_PROFILE);
    }

    @Override
    public void onDeleteClicked(int position) {
        mViewModel.onDeleteRequested(position);
    }

    @Override
    public void onExpiredProfileClicked() {
        mSubscriptionHelper.usePaidFeature(PREMIUM_FEATURE_EXPIRED_PROFILE_CLICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_EDIT_PROFILE:
                if (resultCode == RESULT_OK) {
                    // Uses the position stored at launch, not one from the result intent.
                    mViewModel.onProfileEdited(mSelectedProfilePosition);
                    AnalyticsManager.getInstance().logEvent(
                            ApplockAnalytics.ACTIVE_PROFILE_CHANGED);
                }
                break;
            case REQUEST_CODE_NEW_PROFILE:
                if (resultCode == RESULT_OK) {
                    mViewModel.onNewProfileAdded();
                    AnalyticsManager.getInstance().logEvent(
                            ApplockAnalytics.ACTIVE_PROFILE_CHANGED);
                }
                else {
                    // Any result other than RESULT_OK, including the user backing out, is treated
                    // as a cancelled add.
                    mViewModel.onNewProfileCancelled();
                }
                break;
            // welcome cards
            case RenlaTecWelcomeCardStackView.REQUEST_CODE_SHOW_WELCOME_CARD:
                // The Start button completes the cards and unblocks the view model. Backing out of
                // the cards closes this screen, and any other result code is ignored.
                if (resultCode == RenlaTecWelcomeCardStackView.RESULT_CODE_START_BUTTON_CLICKED) {
                    mApplockWelcomeCards.onWelcomeCardEnded();
                    mViewModel.onWelcomeCardsShown();
                }
                else if (resultCode == RenlaTecWelcomeCardStackView.RESULT_CODE_BACK_BUTTON_CLICKED) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void updateSubscribedState(boolean subscribed) {
        updatePremiumIcon();
        // Plan changes can raise or lower the profile limit, so both the premium icon and the
        // adapter's limit are refreshed.
        mProfilesAdapter.setMaxProfilesForPlan(ApplockPaidFeatureParams.getMaxProfiles());
    }

    private void updatePremiumIcon() {
        int paddingDefault = getResources().getDimensionPixelSize(R.dimen.renlatec_scalable_size_20dp);
        // When adding is blocked, the premium icon shows and the button gets 60dp of horizontal
        // padding on both sides instead of 20dp, which leaves room for the icon while keeping the
        // label centred.
        if (mViewModel.isAddProfileAllowed()) {
            mPremiumIcon.setVisibility(View.GONE);
            mBtnAddProfile.setPadding(paddingDefault, paddingDefault,
                    paddingDefault, paddingDefault);
        }
        else {
            mPremiumIcon.setVisibility(View.VISIBLE);
            int paddingStart = getResources().getDimensionPixelSize(R.dimen.renlatec_scalable_size_60dp);
            mBtnAddProfile.setPadding(paddingStart, paddingDefault,
                    paddingStart, paddingDefault);
        }
    }

    private void addNewProfile() {
        startActivityForResult(new Intent(this, ApplockSelectAppsActivity.class),
                REQUEST_CODE_NEW_PROFILE);
    }

    private void showDeletePopup() {
        // show confirm dialog
        RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();
        // Button 0 is the confirm-delete label, which is the index onDialogResult checks.
        dialog.setShowXButton(true);
        dialog.setDialogAreaSolidBackground(true);
        dialog.setTitleText(getString(R.string.applock_dialog_title_delete_profile));
        dialog.setContentText(getString(R.string.applock_desc_delete_profile));
        dialog.setNumberOfButtons(2);
        dialog.setButtonLabels(new String[]{
                getString(R.string.applock_action_delete_profile_positive),
                getString(R.string.applock_action_delete_profile_negative)});
        dialog.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2});
        dialog.setShowTextInput(false);
        // The tag given here is how onDialogResult later recognises this dialog.
        RenlaTecUiUtils.showDialogWithTransition(this, dialog, TAG_CONFIRM_DELETE);
    }

    private void showSnoozePopup() {
        // show snooze dialog
        RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();
        dialog.setShowXButton(true);
        dialog.setDialogAreaSolidBackground(true);
        dialog.setTitleText(getString(R.string.applock_snooze_dialog_title));
        dialog.setContentText(getString(R.string.applock_snooze_dialog_content));
        dialog.setNumberOfButtons(2);
        // Button 0 snoozes and button 1 deactivates, matching the indices checked in
        // onDialogResult.
        dialog.setButtonLabels(new String[]{
                getString(R.string.applock_snooze_dialog_btn_positive),
                getString(R.string.applock_snooze_dialog_btn_negative)
        });
        dialog.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2});
        dialog.setShowTextInput(false);
        RenlaTecUiUtils.showDialogWithTransition(this, dialog, TAG_SNOOZE);
    }

    @Override
    public void onDialogResult(@NonNull String tag, int buttonNumber, @Nullable Bundle extra) {
        // Every result goes to the delegate first, so its own dialogs are handled no matter which
        // tag matches below.
        mApplockActivityDelegate.onDialogResult(tag, buttonNumber, extra);

        if (tag.equals(TAG_CONFIRM_DELETE)) {
            // check delete
            if (buttonNumber == 0) {
                mViewModel.onDeleteConfirmed();
            }
        }
        else if (tag.equals(TAG_SNOOZE)) {
            if (buttonNumber == 0) {
                // snooze profile
                mViewModel.onProfileSnoozed();
                AnalyticsManager.getInstance().logEvent(ApplockAnalytics.ACTIVE_PROFILE_CHANGED);
            }
            else if (buttonNumber == 1) {
                // deactivate profile
                mViewModel.onProfileDeactivated();
                AnalyticsManager.getInstance().logEvent(ApplockAnalytics.ACTIVE_PROFILE_CHANGED);
            }
        }
    }

    @Override
    public void onDialogCancel(@NonNull String tag, @Nullable Bundle extra) {
        // The delegate also sees every cancel, for the same reason as in onDialogResult.
        mApplockActivityDelegate.onDialogCancel(tag);

        // Only the snooze dialog needs cleanup on dismissal; a dismissed delete dialog leaves the
        // profile unchanged.
        if (tag.equals(TAG_SNOOZE)) {
            // snooze dialog dismissed without a choice
            mViewModel.onDeactivateCancelled();
        }
    }
}
