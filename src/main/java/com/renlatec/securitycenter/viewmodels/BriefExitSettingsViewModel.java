/*
 * Builds the radio options for the brief exit setting and maps choices to and from the
 * BriefExitManager singleton. The constructor builds the list once, in display order: the disabled
 * option, then one option per entry of BRIEF_EXIT_SESSION_TIMES with its index as id, then the
 * device-lock option. onRadioOptionSelected turns an id into a mode, plus a time for presets.
 * getSelectedRadioOptionId reads the stored mode and time back into the same ids, so both methods
 * depend on the one id scheme.
 */
package com.renlatec.securitycenter.viewmodels;

import static com.renlatec.securitycenter.managers.BriefExitManager.BRIEF_EXIT_SESSION_TIMES;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.resource.StringModel;
import com.renlatec.common.ui.model.RadioItemModel;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.managers.BriefExitManager;
import com.renlatec.securitycenter.managers.BriefExitManager.BriefExitMode;

import java.util.ArrayList;
import java.util.List;

public class BriefExitSettingsViewModel extends ViewModel {

    private static final String TAG = "BriefExitSettingsViewModel";

    // Boxed so they compare with equals() against the Object option ids. They are negative
    // because the session time presets use their indices, starting at 0, as ids.
    private static final Integer DISABLED_ID = -1;
    private static final Integer ON_DEVICE_LOCK_ID = -2;

    private RadioItemModel mItemDisabled;
    private RadioItemModel mItemOnDeviceLock;

    /**
     * Display order of the options; the view is handed this same list and shows it as is.
     */
    private List<RadioItemModel> mRadioList;

    public BriefExitSettingsViewModel() {
        // Session time presets use their index in BRIEF_EXIT_SESSION_TIMES as id
        mItemDisabled =
                new RadioItemModel(DISABLED_ID, new StringModel(R.string.securitycenter_briefexit_disable));
        mItemOnDeviceLock =
                new RadioItemModel(
                        ON_DEVICE_LOCK_ID,
                        new StringModel(R.string.securitycenter_briefexit_device_lock),
                        new StringModel(R.string.securitycenter_briefexit_end_upon_device_lock_desc));

        mRadioList = new ArrayList<>();
        mRadioList.add(mItemDisabled);

        // Each preset label shows its time in seconds, so a 30000 ms preset is shown as 30.
        for (int i = 0; i < BRIEF_EXIT_SESSION_TIMES.length; i++) {
            mRadioList.add(
                    new RadioItemModel(
                            i,
                            new StringModel(
                                    R.string.securitycenter_briefexit_num_secs,
                                    (int) (BRIEF_EXIT_SESSION_TIMES[i] / 1000))));
        }

        mRadioList.add(mItemOnDeviceLock);
    }

    /**
     * id must be non-null, since equals is called on it. It is one of the ids from mRadioList.
     */
    public void onRadioOptionSelected(Object id) {
        MPRLog.d(TAG, "onRadioOptionSelected() called with: id = [" + id + "]");

        // See comment on the id constants
        if (id.equals(DISABLED_ID)) {
            BriefExitManager.instance().setBriefExitMode(BriefExitMode.DISABLED);
        } else if (id.equals(ON_DEVICE_LOCK_ID)) {
            BriefExitManager.instance().setBriefExitMode(BriefExitMode.UNTIL_DEVICE_LOCK);
        } else {
            BriefExitManager.instance().setBriefExitMode(BriefExitMode.SESSION_TIME);
            // Any id other than the two constants is cast to Integer and used as an index into
            // BRIEF_EXIT_SESSION_TIMES. For id 0 the mode becomes SESSION_TIME with the first
            // preset's time.
            BriefExitManager.instance().setBriefExitTimeInMillis(BRIEF_EXIT_SESSION_TIMES[(Integer) id]);
        }
    }

    @NonNull
    public Object getSelectedRadioOptionId() {
        // Converts the stored state back into the id used by mRadioList, so the matching radio
        // item can be checked.
        switch (BriefExitManager.instance().getBriefExitMode()) {
            case DISABLED:
                return DISABLED_ID;
            case UNTIL_DEVICE_LOCK:
                return ON_DEVICE_LOCK_ID;
            case SESSION_TIME:
                long currentSessionTimeInMillis = BriefExitManager.instance().getBriefExitTimeInMillis();
                // A preset id is found only by an exact millisecond match against the stored time.
                for (int i = 0; i < BRIEF_EXIT_SESSION_TIMES.length; i++) {
                    if (currentSessionTimeInMillis == BRIEF_EXIT_SESSION_TIMES[i]) {
                        return i;
                    }
                }
                // No preset matched the stored session time
        }

        // Reached when SESSION_TIME holds a time that matches no preset, or when the mode is one
        // the switch does not list.
        throw new IllegalStateException("Unknown preset");
    }

    @NonNull
    public List<RadioItemModel> getAvailableRadioOptions() {
        return mRadioList;
    }
}
