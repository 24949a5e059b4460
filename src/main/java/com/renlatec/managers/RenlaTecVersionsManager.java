/*
 * Classifies each launch of the app and keeps the result in RenlaTecPrefs, together with the last
 * seen version. updateVersion marks a clean install while user setup is incomplete. It marks an
 * update when the app version differs from the stored one. Otherwise it moves the previous state
 * one step on, and only then stores the new state. getLaunchState and getAppLastVersion read back
 * the stored values.
 */
package com.renlatec.managers;

import android.content.Context;

import com.renlatec.common.util.ConstantUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.preferences.RenlaTecPrefs;
import com.renlatec.securitycenter.managers.UserManager;

public class RenlaTecVersionsManager {

    private static final String TAG = RenlaTecVersionsManager.class.getSimpleName();

    public static enum LaunchState {
        NONE,
        CLEAN_INSTALL,
        UPDATE,
        SECOND_LAUNCH_AFTER_UPDATE,
        SECOND_LAUNCH_AFTER_CLEAN,
        NORMAL_LAUNCH
    }

    private static RenlaTecVersionsManager sInstance;

    private RenlaTecVersionsManager() {

    }

    /**
     * A lazy singleton with no fields of its own; all state lives in the preferences.
     */
    public static synchronized RenlaTecVersionsManager getInstance() {
        if (sInstance == null) {
            sInstance = new RenlaTecVersionsManager();
        }

        return sInstance;
    }

    public LaunchState getLaunchState() {
        return RenlaTecPrefs.getInstance().RENLATEC_LAUNCH_STATE.get();
    }

    public String getAppLastVersion() {
        return RenlaTecPrefs.getInstance().LAST_VERSION.get();
    }

    public void updateVersion(Context context) {
        LaunchState state = getLaunchState();
        RenlaTecPrefs prefs = RenlaTecPrefs.getInstance();

        String appVersion = ConstantUtils.getApplicationVersion(context);
        String lastVersion = prefs.LAST_VERSION.get();

        // This test uses setup completion, not the version, so every call before setup completes
        // yields CLEAN_INSTALL.
        boolean isCleanInstall = !UserManager.instance().isUserSetupComplete();
        // A null stored version never equals the app version, so once setup is done it counts as
        // an update.
        boolean isUpdate = !appVersion.equals(lastVersion) &&
                !isCleanInstall;

        if (isCleanInstall) {
            prefs.LAST_VERSION.set(appVersion);
            prefs.setAppVersionsHistory(appVersion);
            state = LaunchState.CLEAN_INSTALL;
        } else if (isUpdate) {
            prefs.LAST_VERSION.set(appVersion);
            prefs.setAppVersionsHistory(appVersion);
            state = LaunchState.UPDATE;
        } else {
            // For example, UPDATE with an unchanged version becomes SECOND_LAUNCH_AFTER_UPDATE,
            // and the next call becomes NORMAL_LAUNCH, so each second-launch state lasts exactly
            // one call.
            switch (state) {
                case CLEAN_INSTALL:
                    state = LaunchState.SECOND_LAUNCH_AFTER_CLEAN;
                    break;
                case UPDATE:
                    state = LaunchState.SECOND_LAUNCH_AFTER_UPDATE;
                    break;
                default:
                    state = LaunchState.NORMAL_LAUNCH;
                    break;
            }
        }

        RenlaTecPrefs.getInstance().RENLATEC_LAUNCH_STATE.set(state);
        MPRLog.d(TAG, "RenlaTecVersionsManager: updateVersion(): current state: " + state.name());
    }


}
