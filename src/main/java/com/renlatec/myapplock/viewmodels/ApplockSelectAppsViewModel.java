/*
 * Holds the state for a screen where the user picks which installed apps a profile locks, either
 * when editing an existing profile or when creating a new one. onScreenStart loads the installed
 * apps off the main thread. When they arrive, onAppLoadingCompleted pre-marks the edited profile's
 * packages, publishes the list and recomputes whether changes may be applied. onSelectionChange
 * toggles one app, emits it as a one-shot event and recomputes the apply flag. onEditCompleted
 * writes the locked packages into the profile, saves it and fires a one-shot result event;
 * accessibility events are left to the owned delegate.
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
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myapplock.model.ApplockPaidFeatureParams;
import com.renlatec.myapplock.model.Profile;
import com.renlatec.myapplock.model.ProfilesManager;
import com.renlatec.securitycenter.models.App;
import com.renlatec.securitycenter.system.PackageManagerHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ApplockSelectAppsViewModel extends ViewModel {
    private static final String TAG = "ApplockSelectAppsViewModel";

    /**
     * Returned through getCommonStreams and used in onScreenStart to wrap the app fetch before
     * subscribing.
     */
    ViewModelExtensions mExtensions = new ViewModelExtensions();
    ApplockViewModelDelegate mApplockViewModleDelegate = new ApplockViewModelDelegate();

    /**
     * The constructor sets a model here and updateAppList only mutates it, so every
     * getValue().data read in this class relies on that initial model.
     */
    private MutableLiveData<ListModel<App>> mAppList = new MutableLiveData<>();
    private MutableLiveData<Boolean> mAllowApplyingChanges = new MutableLiveData<>();
    private Profile mProfileToEdit;
    private Disposable mAppFetchDisposable;

    private SingleLiveEvent<Void> mReturnResultProfile = new SingleLiveEvent<>();

    private SingleLiveEvent<App> mUpdateListItemSelection = new SingleLiveEvent<>();

    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    public ApplockViewModelDelegate getApplockViewModelDelegate() {
        return mApplockViewModleDelegate;
    }

    public LiveData<ListModel<App>> getAppList() {
        return mAppList;
    }

    public LiveData<Void> getReturnResultProfile() {
        return mReturnResultProfile;
    }

    public LiveData<Boolean> getAllowApplyingChanges() {
        return mAllowApplyingChanges;
    }

    public LiveData<App> getUpdateListItemSelection() {
        return mUpdateListItemSelection;
    }

    /**
     * Seeding both values means observers get an empty list and a disabled apply state before any
     * apps have loaded.
     */
    public ApplockSelectAppsViewModel() {
        mAppList.setValue(new ListModel<>());
        mAllowApplyingChanges.setValue(false);
    }

    @Override
    protected void onCleared() {
        MPRLog.d(TAG, "onCleared() called");
        super.onCleared();
        // Drops the delegate's accessibility subscription and any pending app load, so no callback
        // reaches this model after it is cleared.
        mApplockViewModleDelegate.onCleared();
        if (mAppFetchDisposable != null) {
            mAppFetchDisposable.dispose();
        }
    }

    public void onScreenStart() {
        MPRLog.d(TAG, "onScreenStart() called");
        Single<List<App>> app_fetching = PackageManagerHelper.instance().getInstalledAppsSingle()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        // Repeated onScreenStart calls cancel the earlier fetch, so only the latest app list is
        // delivered.
        if (mAppFetchDisposable != null) {
            mAppFetchDisposable.dispose();
        }
        // Results are observed on the main thread, which the setValue calls in
        // onAppLoadingCompleted require.
        mAppFetchDisposable = mExtensions.bindGeneralRequestToProgress(app_fetching).subscribe(new Consumer<List<App>>() {

            @Override
            public void accept(List<App> apps) throws Exception {
                onAppLoadingCompleted(apps);
            }
        });
    }

    public void lockAppFromPackageName(String packageName) {
        // Toggles the cached App from PackageManagerHelper rather than the list element, once for
        // each list entry whose package matches; an unknown package does nothing.
        for (App app : mAppList.getValue().data) {
            if (app.getAppPackage().equals(packageName)) {
                onSelectionChange(PackageManagerHelper.instance().getCachedApp(packageName));
            }
        }
    }

    public boolean isLockNewAppAllowed() {
        int maxAllowedApps = ApplockPaidFeatureParams.getMaxApps();
        int selectedApps = getLockedAppCount();
        MPRLog.d(TAG, "ApplockSelectAppsViewModel: isFeatureAllowed:" +
                " maxApps=" + maxAllowedApps + " selected=" + selectedApps);

        // A limit of -1 means the number of locked apps is unlimited.
        if (maxAllowedApps == -1) {
            return true;
        }

        // Checks room for one more before locking it: with max 3 and 2 locked, 3 <= 3 allows it;
        // with 3 locked, 4 <= 3 refuses.
        return ((selectedApps + 1) <= maxAllowedApps);
    }

    public void onSelectionChange(App app) {
        MPRLog.d(TAG, "onSelectionChange() called with: app = [" + app + "]");
        // wasLockedInCurrentSession is set only when the app becomes locked and is never cleared
        // on unlock.
        app.setLocked(!app.isLocked());
        if (app.isLocked()) {
            app.setWasLockedInCurrentSession(true);
        }

        // Emitted as a one-shot event so the view can refresh just this item instead of the whole
        // list.
        mUpdateListItemSelection.setValue(app);

        updateAllowApplyingChanges();
    }

    public void setProfileToEdit(int selectedProfilePosition) {
        MPRLog.d(TAG, "setProfileToEdit() called with: position = [" + selectedProfilePosition + "]");
        // The position indexes getAllProfiles(), so it must be within that list's range.
        mProfileToEdit = ProfilesManager.instance().getAllProfiles().get(selectedProfilePosition);
    }

    public Profile getEditedProfile() {
        return mProfileToEdit;
    }

    public void onEditCompleted(String profileName) {
        MPRLog.d(TAG, "onEditCompleted() called with: profileName = [" + profileName + "]");
        // No profile selected means this screen creates a new profile.
        final Profile profile = mProfileToEdit == null ? new Profile() : mProfileToEdit;

        profile.updateLockedPackagesFromAppList(mAppList.getValue().data);
        profile.setProfileName(profileName);

        // A new profile must be registered with the manager. An edited one already belongs to it
        // and was changed in place, so saving all profiles persists it.
        if (mProfileToEdit == null) {
            ProfilesManager.instance().addNewProfile(profile);
        } else {
            ProfilesManager.instance().saveAllProfiles();
        }

        mReturnResultProfile.postCall();
    }

    public int getLockedAppCount() {
        int counter = 0;
        List<App> apps = mAppList.getValue().data;
        for (App app : apps) {
            if (app.isLocked()) {
                counter++;
            }
        }
        return counter;
    }

    private void onAppLoadingCompleted(List<App> apps) {
        if (mProfileToEdit != null) {
            markLockedApps(apps, mProfileToEdit);
            // Sorting happens only in edit mode, after the profile's packages have been marked.
            App.sortAppsForEditing(apps);
        }

        updateAppList(apps, new ListChange());
        updateAllowApplyingChanges();
    }

    private void updateAppList(List<App> apps, ListChange change) {
        ListModel<App> model = mAppList.getValue();
        // Replaces the data in the same model object and appends the change record, then re-emits
        // that instance so observers see the accumulated listChanges.
        model.data = apps;
        model.listChanges.add(change);
        mAppList.setValue(model);
    }

    private void markLockedApps(List<App> appList, Profile profile) {
        // Compares every locked package against every app, so the cost is packages times apps.
        for (String lockedAppPackage : profile.getLockedPackages()) {
            for (App app : appList) {
                if (app.getAppPackage().equals(lockedAppPackage)) {
                    app.setLocked(true);
                    app.setWasLockedInCurrentSession(true);
                }
            }
        }
    }

    private void updateAllowApplyingChanges() {
        // Editing may always be applied, even with no locked apps, while a new profile needs at
        // least one locked app.
        if (mProfileToEdit != null) {
            mAllowApplyingChanges.setValue(true);
        } else {
            boolean allow = false;
            List<App> appList = mAppList.getValue().data;
            for (App app : appList) {
                if (app.isLocked()) {
                    allow = true;
                }
            }
            mAllowApplyingChanges.setValue(allow);
        }
    }
}
