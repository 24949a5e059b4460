/*
 * Backs the logbook settings screen. Retention days and the enabled flag are exposed as LiveData,
 * while the capture setting is read and written straight through LogbookPrefs. Days are stored as
 * milliseconds and converted both ways with 86,400,000 per day. The enabled flag is always read
 * back from LogbookCaptureManager after a change and on resume. Finishing clears entries older
 * than the new retention before asking the view to close.
 */
package com.renlatec.logbook.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.logbook.managers.LogbookCaptureManager;
import com.renlatec.logbook.managers.LogbookEntriesManager;
import com.renlatec.logbook.preferences.LogbookPrefs;
import com.renlatec.securitycenter.R;

/**
 * Supports the Settings screen when making changes to the User Presence Logbook.
 */
public class LogbookSettingsViewModel extends ViewModel {
    private static final String TAG = "LogbookSettingsViewModel";

    private MutableLiveData<Integer> mNumOfDaysToKeep = new MutableLiveData<>();
    private MutableLiveData<Boolean> mLogbookEnabled = new MutableLiveData<>();

    /**
     * Interface for the View (= Fragment).
     */
    private ViewModelExtensions mExtensions = new ViewModelExtensions();
    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    /**
     * These ids are the preference strings typed as Object, and onCaptureSettingSelection casts
     * its id back to String, so only String ids can be passed.
     */
    public static final Object CAPTURE_SETTING_ALL = LogbookPrefs.LOGBOOK_CAPTURE_ALL;
    public static final Object CAPTURE_SETTING_FAILED = LogbookPrefs.LOGBOOK_CAPTURE_FAILED;

    public Object getCurrentCaptureSettingSelection() {
        return LogbookPrefs.instance().LOGBOOK_CAPTURE_SETTING.get();
    }

    public void onCaptureSettingSelection(Object id) {
        MPRLog.d(TAG, "onCaptureSettingSelection() called with: id = [" + id + "]");
        LogbookPrefs.instance().LOGBOOK_CAPTURE_SETTING.set((String) id);
    }

    public void onScreenResumed() {
        updateEnabledState();
    }

    public LiveData<Integer> getNumOfDaysToKeep() {
        return mNumOfDaysToKeep;
    }

    public LiveData<Boolean> getLogbookEnabled() {
        return mLogbookEnabled;
    }

    public void setNumOfDaysToKeep(int numOfDays) {
        // The cast to long comes before the multiply: 30 days gives 2,592,000,000, which is above
        // the int maximum of 2,147,483,647.
        LogbookPrefs.instance().LOGBOOK_MILLIS_TO_KEEP.set((long) numOfDays * 86400000L);

        mNumOfDaysToKeep.setValue(numOfDays);
    }

    public void setLogbookEnabled(boolean enabled) {
        // The manager reports whether the change is supported. A toast explains a refusal, and the
        // state is reread either way so the switch shows the real value.
        boolean supported = LogbookCaptureManager.instance().setLogbookEnabled(enabled);
        if (!supported)
            mExtensions.requestToast(new StringModel(R.string.logbook_unsupported_camera));

        updateEnabledState();
    }

    public void onFinishRequested() {
        // Clear out old entries, in case user changed preferences to keep less days
        LogbookEntriesManager.instance().clearExpiredEntries();

        // Runs after the clear, so the entries screen reloads without entries outside the new
        // retention.
        mExtensions.requestFinishWithResultOk();
    }

    public LogbookSettingsViewModel() {
        // Integer division truncates, so the default 2,592,000,000 / 86,400,000 gives 30, and a
        // stored value that is not a whole number of days rounds down.
        int days = (int) (LogbookPrefs.instance().LOGBOOK_MILLIS_TO_KEEP.get() / 86400000L);
        mNumOfDaysToKeep.setValue(days);

        updateEnabledState();
    }

    private void setEnabled(boolean enabled) {
        mLogbookEnabled.setValue(enabled);
    }

    /**
     * LogbookCaptureManager is the source of the enabled flag, rather than the LOGBOOK_ENABLED
     * preference.
     */
    private void updateEnabledState() {
        LogbookCaptureManager logbookMgr = LogbookCaptureManager.instance();
        setEnabled(logbookMgr.isLogbookEnabled());
    }
}
