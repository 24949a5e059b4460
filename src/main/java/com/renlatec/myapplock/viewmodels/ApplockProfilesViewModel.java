/*
 * Holds the screen state for the list of app-lock profiles. Each user action changes profiles kept
 * by ProfilesManager and saves them where needed. It then publishes one ListModel holding the full
 * list plus ListChange entries describing what moved or changed, so the view can update rows
 * individually. SingleLiveEvents ask the view, once each, to start adding a first profile, show
 * the delete or snooze popup, or begin the accessibility flow. mSelectedProfilePosition carries a
 * row position from a request to its follow-up handler, so those handlers must run after the
 * matching request. Activating a profile moves it to position 0.
 */
package com.renlatec.myapplock.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.SingleLiveEvent;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.arch.lists.ListChange;
import com.renlatec.common.arch.lists.ListModel;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.subscription.model.RenlaTecSubscriptionManager;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myapplock.R;
import com.renlatec.myapplock.model.ApplockPaidFeatureParams;
import com.renlatec.myapplock.model.Profile;
import com.renlatec.myapplock.model.ProfilesManager;
import com.renlatec.securitycenter.managers.ExternalLockScreenManager;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class ApplockProfilesViewModel extends ViewModel {
    private static final String TAG = "ApplockProfilesViewModel";

    private SingleLiveEvent<Void> mEventAddFirstProfile = new SingleLiveEvent<>();
    private SingleLiveEvent<Void> mEventShowSnoozePopup = new SingleLiveEvent<>();
    private SingleLiveEvent<Void> mEventConfirmDeletePopup = new SingleLiveEvent<>();
    private SingleLiveEvent<Void> mEventSnoozePopup = new SingleLiveEvent<>();
    private SingleLiveEvent<Void> mStartAccessibilityFlow = new SingleLiveEvent<>();
    private MutableLiveData<ListModel<Profile>> mProfilesList = new MutableLiveData<>();

    private ProfilesManager mProfileManager = ProfilesManager.instance();
    /**
     * Holds -1 until onDeleteRequested, or a deactivation in onActiveChanged, records a row.
     * onDeleteConfirmed, onProfileSnoozed, onProfileDeactivated and onDeactivateCancelled read it.
     */
    private int mSelectedProfilePosition = -1;

    /**
     * Returned as ICommonStreams and used here for progress, toasts and finish requests.
     */
    ViewModelExtensions mExtensions = new ViewModelExtensions();
    ApplockViewModelDelegate mApplockDelegate = new ApplockViewModelDelegate();

    public LiveData<Void> getEventAddFirstProfile() {
        return mEventAddFirstProfile;
    }

    public LiveData<Void> getStartAccessibilityFlow() {
        return mStartAccessibilityFlow;
    }

    public LiveData<Void> getEventSnoozePopup() {
        return mEventSnoozePopup;
    }

    public LiveData<Void> getEventConfirmDeletePopup() {
        return mEventConfirmDeletePopup;
    }

    public LiveData<ListModel<Profile>> getProfilesList() {
        return mProfilesList;
    }

    public LiveData<Boolean> getSubscribedState() {
        return RenlaTecSubscriptionManager.instance().getSubscribedState();
    }

    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    public ApplockViewModelDelegate getApplockViewModelDelegate() {
        return mApplockDelegate;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mApplockDelegate.onCleared();
    }

    /**
     * With profiles present, package details are refreshed on an io thread, bound to the progress
     * stream through mExtensions. The full list is then published back on the main thread, where
     * LiveData.setValue must run. With no profiles, the view is asked to add a first profile.
     */
    public void onWelcomeCardsShown() {
        if (mProfileManager.getAllProfiles().size() > 0) {
            Completable completable = Completable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    mProfileManager.updateProfileAppPackageDetails();
                    return true;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

            mExtensions.bindGeneralRequestToProgress(completable)
                    .subscribe(() -> profileListReadyFirstTime());
        } else {
            mEventAddFirstProfile.call();
        }
    }

    public void onDeleteRequested(int position) {
        Profile profile = mProfileManager.getProfile(position);
        // A profile shown as active can't be deleted, so the user gets a toast and no position is
        // recorded.
        if (profile.shouldDisplayAsActive()) {
            mExtensions.requestToast(new StringModel(R.string.applock_msg_deleting_active_profile));
            return;
        }
        mSelectedProfilePosition = position;
        mEventConfirmDeletePopup.postCall();
    }

    public void onDeleteConfirmed() {
        // Deletes at the recorded index and reports that same index as ITEM_REMOVED, so the view
        // drops the row the user confirmed.
        ProfilesManager.instance().deleteProfile(mSelectedProfilePosition);
        List<ListChange> changes = new ArrayList<>();
        updateProfilesList(new ListChange(ListChange.ChangeType.ITEM_REMOVED, mSelectedProfilePosition, 0));
    }


    public void onProfileEdited(int position) {
        updateProfilesList(new ListChange(ListChange.ChangeType.ITEM_CHANGED, position, 0));
    }

    public void onNewProfileAdded() {
        // Expects the newly added profile at index 0, which is then activated without starting the
        // accessibility flow.
        updateProfilesList(new ListChange(ListChange.ChangeType.ITEM_ADDED, 0));
        onActiveChanged(0, true, false);
    }

    public void onNewProfileCancelled() {
        // Cancelling while no profiles exist closes the screen; otherwise nothing happens.
        if (ProfilesManager.instance().getAllProfiles().isEmpty()) {
            mExtensions.requestFinish();
        }
    }

    public void onProfileSnoozed() {
        Profile profile = mProfileManager.getProfile(mSelectedProfilePosition);
        // Snoozing leaves the profile active and stamps the current time, after which
        // triggerLockForAllPackages is called. isAppLocked treats a snoozed profile as locking
        // nothing.
        profile.setSnoozeTimestamp(System.currentTimeMillis());
        mProfileManager.saveAllProfiles();
        ExternalLockScreenManager.instance().triggerLockForAllPackages();
        updateProfilesList(new ListChange(ListChange.ChangeType.ITEM_CHANGED, mSelectedProfilePosition));
    }

    public void onDeactivateCancelled() {
        // Nothing changed, yet the row is reported as changed so the view rebinds it from the
        // unchanged profile.
        updateProfilesList(new ListChange(ListChange.ChangeType.ITEM_CHANGED, mSelectedProfilePosition));
    }

    public void onProfileDeactivated() {
        Profile profile = mProfileManager.getProfile(mSelectedProfilePosition);
        // Clears both the active flag and the snooze stamp, and unlike snooze and activation, no
        // lock trigger follows.
        profile.setActive(false);
        profile.setSnoozeTimestamp(0);
        mProfileManager.saveAllProfiles();
        updateProfilesList(new ListChange(ListChange.ChangeType.ITEM_CHANGED, mSelectedProfilePosition));
    }

    /**
     * Activating moves the profile to the top and deactivates the previous one. Example: with [A
     * active, B, C], activating position 2 gives [C, A, B], and A is deactivated and found at
     * index 1. The changes are MOVED 2→0, CHANGED 0 and CHANGED 1. At position 0 no move happens
     * and both positions become -1, so no MOVED entry is added. A false state changes nothing yet;
     * it records the position and asks for the snooze popup.
     */
    public void onActiveChanged(int position, boolean newActiveState, boolean canStartAccessibilityFlow) {
        Profile profile = mProfileManager.getProfile(position);
        if (newActiveState) { //must be set to active
            // Read before the new profile is marked active, so it holds the profile being
            // replaced, or null.
            Profile currentActiveProfile = mProfileManager.getActiveProfile();
            profile.setActive(true);
            profile.setSnoozeTimestamp(0);

            int newActiveOldPosition = position;
            int newActiveNewPosition = 0;
            if (position != 0) {
                List<Profile> profiles = mProfileManager.getAllProfiles();
                profiles.remove(profile);
                profiles.add(0, profile);
            } else {
                newActiveNewPosition = newActiveOldPosition = -1;
            }

            int deactivatePosition = -1;
            // Compared by reference, so re-activating the already active profile doesn't switch it
            // off. Its index is looked up after the move, so it matches the reordered list.
            if (currentActiveProfile != null && currentActiveProfile != profile) {
                currentActiveProfile.setActive(false);
                currentActiveProfile.setSnoozeTimestamp(0);
                deactivatePosition = mProfileManager.getProfileIndex(currentActiveProfile);
            }

            mProfileManager.saveAllProfiles();
            ExternalLockScreenManager.instance().triggerLockForAllPackages();

            MPRLog.d(TAG, "ApplockProfilesViewModel: onActiveChanged: deactivatePosition " + deactivatePosition +
                    " newActiveOldPosition " + newActiveOldPosition + " newActiveNewPosition " + newActiveNewPosition);

            List<ListChange> listChanges = new ArrayList<>();
            if (newActiveOldPosition != -1 && newActiveNewPosition != -1) {
                listChanges.add(new ListChange(ListChange.ChangeType.ITEM_MOVED,
                        newActiveOldPosition, newActiveNewPosition));
            }

            listChanges.add(new ListChange(ListChange.ChangeType.ITEM_CHANGED, 0, 0));

            if (deactivatePosition != -1) {
                listChanges.add(new ListChange(ListChange.ChangeType.ITEM_CHANGED, deactivatePosition, 0));
            }

            updateProfilesList(listChanges);
            if (canStartAccessibilityFlow) {
                mStartAccessibilityFlow.call();
            }
        } else {
            mSelectedProfilePosition = position;
            mEventSnoozePopup.call();
        }
    }

    public boolean isAddProfileAllowed() {
        int maxProfiles = ApplockPaidFeatureParams.getMaxProfiles();
        int currentProfiles = ProfilesManager.instance().getAllProfiles().size();
        MPRLog.d(TAG, "ApplockProfilesViewModel: isAddProfileAllowed: maxProfiles= " + maxProfiles +
                " currentProfiles=" + currentProfiles);
        // A value of -1 means no limit; for example, a limit of 3 with 3 profiles returns false.
        return maxProfiles == -1 || currentProfiles < maxProfiles;
    }


    public ApplockProfilesViewModel() {
        // Seeds an empty model so updateProfilesList always finds a value to fill.
        mProfilesList.setValue(new ListModel<>());
    }

    private void updateProfilesList(ListChange listChange) {
        List<ListChange> changes = new ArrayList<>();
        changes.add(listChange);
        updateProfilesList(changes);
    }

    private void profileListReadyFirstTime() {
        updateProfilesList(new ListChange(ListChange.ChangeType.ALL, 0, 0));
        // The accessibility flow starts only if some profile is already active.
        if (mProfileManager.getActiveProfile() != null) {
            mStartAccessibilityFlow.call();
        }
    }

    /**
     * Reuses the one ListModel: its data is replaced by the manager's current list, and the new
     * changes are appended to listChanges, which nothing here clears.
     */
    private void updateProfilesList(Collection<ListChange> listChanges) {
        mProfileManager.updateProfileAppPackageDetails();
        ListModel<Profile> profiles = mProfilesList.getValue();
        profiles.data = mProfileManager.getAllProfiles();
        profiles.listChanges.addAll(listChanges);
        mProfilesList.setValue(profiles);
    }
}
