/*
 * Decides whether the time spent away from the app exceeds the brief-exit grace period, using a
 * mode and a time in milliseconds stored in SecurityCenterPrefs. The first instance() call
 * migrates older stored values, in which the time alone encoded the mode, into the separate mode
 * preference. It also resets any time that is not one of the three session lengths to the 10 s
 * default. The constructor then seeds a LiveData with the mode, and setBriefExitMode stores each
 * later mode and posts it there.
 */
package com.renlatec.securitycenter.managers;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;

public class BriefExitManager {
    private static final String TAG = "BriefExitManager";

    /**
     * Allowed session lengths of 10 s, 30 s and 60 s; the first one is the default.
     */
    public static final long[] BRIEF_EXIT_SESSION_TIMES = {10000L, 30000L, 60000L};
    public static final long DEFAULT_BRIEF_EXIT_TIME_IN_MILLIS = BRIEF_EXIT_SESSION_TIMES[0];

    /**
     * Older stored times that encoded the mode itself; they are only compared against during
     * migration.
     */
    public static final long BRIEF_EXIT_OLD_VERSION_UNTIL_DEVICE_LOCK = Long.MAX_VALUE;
    public static final long BRIEF_EXIT_OLD_VERSION_DISABLED = 1000;
    public static final long BRIEF_EXIT_OLD_VERSION_SESSION_TIME_1 = 10000;
    public static final long BRIEF_EXIT_OLD_VERSION_SESSION_TIME_2 = 30000;
    public static final long BRIEF_EXIT_OLD_VERSION_SESSION_TIME_3 = 60000;

    public static final long DISABLED_BRIEF_EXIT_TIME_IN_MILLIS = 0L;

    private static BriefExitManager sInstance;
    private MutableLiveData<BriefExitMode> mBriefExitStatus = new MutableLiveData<>();

    public enum BriefExitMode {
        DISABLED,
        SESSION_TIME,
        UNTIL_DEVICE_LOCK
    }

    public static synchronized BriefExitManager instance() {
        if (sInstance == null) {
            sInstance = new BriefExitManager();
        }

        return sInstance;
    }

    /**
     * Returns true when more time has passed since exitTime than the mode allows. In SESSION_TIME
     * mode with 30000 stored, an exit at t checked at t+45000 gives a gap of 45000, which is over
     * 30000, so the result is true. UNTIL_DEVICE_LOCK always returns false.
     */
    public boolean isBriefExitTimeOverInApp(long exitTime) {
        MPRLog.d(TAG, "isBriefExitTimeOverInApp() called with: appExitTime = [" + exitTime + "]");
        if (getBriefExitMode() == BriefExitMode.UNTIL_DEVICE_LOCK) {
            return false;
        }

        // Stays 0 for DISABLED, so any positive gap counts as over, while a gap of 0 or less does
        // not.
        long briefExitTime = 0L;
        if (getBriefExitMode() == BriefExitMode.SESSION_TIME) {
            briefExitTime = getBriefExitTimeInMillis();
        }

        //Time when we are coming back for example
        long currentTime = System.currentTimeMillis();
        Log.d(TAG, "currentTime : " + currentTime + " \n appExitTime : " + exitTime + " \n briefExitTime : " + briefExitTime);
        //Timegap between the now date, and previous seen date
        long timeGap = currentTime - exitTime;

        //Check if we are exceeding the grace period
        Log.d(TAG, "timeGap: " + timeGap + " is over: " + (timeGap > briefExitTime));
        return (timeGap > briefExitTime);
    }

    public long getBriefExitTimeInMillis() {
        return SecurityCenterPrefs.instance().BRIEF_EXIT_TIME.get();
    }

    public void setBriefExitTimeInMillis(long time) {
        MPRLog.d(TAG, "setBriefExitTimeInMillis() called with: briefExitTime = [" + time + "]");
        SecurityCenterPrefs.instance().BRIEF_EXIT_TIME.set(time);
    }

    public BriefExitMode getBriefExitMode() {
        return SecurityCenterPrefs.instance().BRIEF_EXIT_MODE.get();
    }

    public void setBriefExitMode(BriefExitMode mode) {
        MPRLog.d(TAG, "setBriefExitMode() called with: mode = [" + mode + "]");
        SecurityCenterPrefs.instance().BRIEF_EXIT_MODE.set(mode);

        // postValue may be called from any thread, but observers receive the mode later on the
        // main thread, so the LiveData can briefly lag behind the preference.
        mBriefExitStatus.postValue(mode);
    }

    private BriefExitManager() {
        // Migration runs before seeding, so the LiveData starts from the converted mode.
        upgradePreferencesIfNeeded();

        mBriefExitStatus.setValue(getBriefExitMode());
    }

    /**
     * Reads the time once before changing anything, so both checks below use the old value. For
     * example, a stored 1000 with no mode set becomes DISABLED, and because 1000 is not a session
     * length the time is reset to 10000. Long.MAX_VALUE becomes UNTIL_DEVICE_LOCK and is reset to
     * 10000 in the same way.
     */
    private void upgradePreferencesIfNeeded() {
        long time = getBriefExitTimeInMillis();

        BriefExitMode prevMode = SecurityCenterPrefs.instance().BRIEF_EXIT_MODE.get();
        // The preference has a default, so get() is never null: only isSet() tells that no mode
        // was stored yet.
        if (!SecurityCenterPrefs.instance().BRIEF_EXIT_MODE.isSet()) {
            if (time == BRIEF_EXIT_OLD_VERSION_DISABLED) {
                setBriefExitMode(BriefExitMode.DISABLED);
            } else if (time == BRIEF_EXIT_OLD_VERSION_UNTIL_DEVICE_LOCK) {
                setBriefExitMode(BriefExitMode.UNTIL_DEVICE_LOCK);
            } else {
                setBriefExitMode(BriefExitMode.SESSION_TIME);
            }
        }

        // Runs whether or not a mode was already stored, so any time outside the three session
        // lengths is replaced on every construction.
        if ((time != BRIEF_EXIT_OLD_VERSION_SESSION_TIME_1)
                && (time != BRIEF_EXIT_OLD_VERSION_SESSION_TIME_2)
                && (time != BRIEF_EXIT_OLD_VERSION_SESSION_TIME_3)) {
            setBriefExitTimeInMillis(DEFAULT_BRIEF_EXIT_TIME_IN_MILLIS);
        }

        MPRLog.d(TAG, "BriefExitManager: upgradePreferencesIfNeeded: previous mode: " + prevMode + " current mode: " + getBriefExitMode() + " previous time: " + time + " current time: " + getBriefExitTimeInMillis());
    }

    public MutableLiveData<BriefExitMode> getBriefExitStatus() {
        return mBriefExitStatus;
    }
}
