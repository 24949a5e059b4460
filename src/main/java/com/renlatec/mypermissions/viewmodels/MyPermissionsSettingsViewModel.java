/*
 * Backs the notification-policy setting. On construction it fetches the preferences and runtime
 * managers from the application helper and seeds the observable selection with the stored policy.
 * The screen lists every NotificationPolicy constant as an option, observes the selection, and
 * calls setNotificationPolicy, which hands the value to the runtime manager and then republishes
 * it.
 */
package com.renlatec.mypermissions.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.old.mypermissions.consts.NotificationPolicy;
import com.renlatec.old.mypermissions.core.MyPermissionsApplicationHelper;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;

import java.util.Arrays;
import java.util.List;

public class MyPermissionsSettingsViewModel extends ViewModel {
    private final static String TAG = "MyPermissionsSettingsViewModel";

    // individual observables
    private MutableLiveData<NotificationPolicy> mNotificationPolicySelection = new MutableLiveData<>();

    // common streams
    private ViewModelExtensions mExtensions = new ViewModelExtensions();

    private V4_PreferencesManager mPrefManager;
    private V4_RuntimeManager mRuntimeManager;


    //
    // constructor
    //

    public MyPermissionsSettingsViewModel() {
        // Both managers come from the process-wide application helper rather than being passed in.
        mPrefManager = MyPermissionsApplicationHelper.getInstance().getManager(V4_PreferencesManager.class);
        mRuntimeManager = MyPermissionsApplicationHelper.getInstance().getManager(V4_RuntimeManager.class);

        // setValue, unlike postValue below, updates at once, so the first observer gets the stored
        // policy as soon as it attaches; setValue must run on the main thread.
        mNotificationPolicySelection.setValue(mPrefManager.notificationsPolicy.get());
    }

    //
    // CommonStreamsHolder
    //

    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }


    //
    // public
    //

    public List<NotificationPolicy> getNotificationPolicyOptions() {
        // Options follow enum declaration order; Arrays.asList gives a fixed-size list, so callers
        // cannot add or remove entries.
        return Arrays.asList(NotificationPolicy.values());
    }

    /**
     * Exposed as read-only LiveData, so only this model can change the selection.
     */
    public LiveData<NotificationPolicy> getNotificationPolicySelection() {
        return mNotificationPolicySelection;
    }

    public void setNotificationPolicy(final NotificationPolicy policy) {
        MPRLog.d(TAG, "setNotificationPolicy() called with: policy = [" + policy + "]");

        // The value is stored, and the online scan rescheduled, before it is published. postValue
        // delivers later on the main thread, so getValue right after this call can still return
        // the old policy.
        mRuntimeManager.setNotificationPolicy(policy);

        mNotificationPolicySelection.postValue(policy);
    }
}
