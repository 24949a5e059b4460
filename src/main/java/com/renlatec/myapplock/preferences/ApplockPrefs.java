/*
 * Gives typed reactive handles to the app lock's stored settings and moves older profile data into
 * the current format. The singleton reads its own values from the "applock" preference file and
 * two legacy keys from the default shared preferences. Right after construction, instance() runs
 * performUpgrade(). That first calls the version 65 to 88 upgrade. It then turns each version-88
 * profile into a Profile added through ProfilesManager, saves them all and deletes the legacy key.
 * The snooze length is parsed from the legacy "hours:minutes:seconds" string.
 */
package com.renlatec.myapplock.preferences;

import android.preference.PreferenceManager;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.renlatec.common.preferences.RxPreferencesHelper;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myapplock.model.Profile;
import com.renlatec.myapplock.model.ProfilesManager;
import com.renlatec.old.myapplock.old.models.AppVersion88;
import com.renlatec.old.myapplock.old.models.ProfileVersion88;
import com.renlatec.old.myapplock.old.utils.LegacyCodeAppLockUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ApplockPrefs {

    private static final String SHARED_PREFS_NAME = "applock";
    private static final String TAG = "ApplockPrefs";
    private static ApplockPrefs sInstance;
    private final RxSharedPreferences mRxPrefs;

    /**
     * The handles are bound once in the constructor, and each default applies whenever its key is
     * absent.
     */
    public Preference<Boolean> WELCOME_CARD_SHOWN;
    public Preference<String> PROFILES;
    public Preference<String> LEGACY_SNOOZE_TIME;
    public Preference<String> LEGACY_PROFILES;

    private ApplockPrefs() {
        mRxPrefs = RxPreferencesHelper.create(SHARED_PREFS_NAME);

        WELCOME_CARD_SHOWN = mRxPrefs.getBoolean("welcome_cards_shown", false);
        PROFILES = mRxPrefs.getString("profiles", "");

        // Both legacy values come from the default preferences, where the legacy app lock code
        // (AppLockPrefsUtils) keeps them, not from the "applock" file.
        RxSharedPreferences legacyRxPrefs = RxSharedPreferences.create(
                PreferenceManager.getDefaultSharedPreferences(AppContext.get()));
        LEGACY_SNOOZE_TIME = legacyRxPrefs.getString("profile_snooze_time", "24:00:00");
        LEGACY_PROFILES = legacyRxPrefs.getString("all_profiles", "");
    }

    /**
     * Splits on colons and sums the three parts as milliseconds, so the default "24:00:00" gives
     * 24 × 3,600,000 = 86,400,000. A value with fewer than three parts throws
     * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    public long getProfileSnoozeTime() {
        String snoozeTimeFromPrefs = LEGACY_SNOOZE_TIME.get();
        String[] values = snoozeTimeFromPrefs.split(":");
        int hours = Integer.parseInt(values[0]);
        int minutes = Integer.parseInt(values[1]);
        int seconds = Integer.parseInt(values[2]);
        return TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes) +
                TimeUnit.SECONDS.toMillis(seconds);
    }

    public static synchronized ApplockPrefs instance() {
        if (sInstance == null) {
            sInstance = new ApplockPrefs();
            // Runs on every first construction, once sInstance is set: the upgrade goes through
            // ProfilesManager, which reads these preferences. Each step must skip itself once its
            // legacy data is gone.
            sInstance.performUpgrade();
        }
        return sInstance;
    }

    public void performUpgrade() {
        MPRLog.d(TAG, "performUpgrade() called");
        LegacyCodeAppLockUtils.upgradeApplockFromVersion65To88(AppContext.get());
        upgradeFromVersion88();
    }

    private void upgradeFromVersion88() {
        // The legacy key is deleted at the end of a run, so once it is gone every later call
        // returns here.
        if (!LEGACY_PROFILES.isSet()) {
            return;
        }
        List<ProfileVersion88> allProfiles = ProfileVersion88.getAllProfiles(AppContext.get());

        for (ProfileVersion88 p88 : allProfiles) {
            Profile newProfile = new Profile();
            // A snoozed version-88 profile becomes an active one, and no snooze timestamp is set
            // on the new profile.
            newProfile.setActive(p88.isProfileActive || p88.isProfileSnoozed);
            List<AppVersion88> lockedApps = p88.lockedAppsInProfile;
            String[] lockedAppsInProfile = new String[lockedApps.size()];
            for (int i = 0; i < lockedApps.size(); i++) {
                lockedAppsInProfile[i] = lockedApps.get(i).appPackageName;
            }
            newProfile.setLockedPackages(lockedAppsInProfile);
            newProfile.setProfileName(p88.profileName);

            ProfilesManager.instance().addNewProfile(newProfile);
        }
        ProfilesManager.instance().saveAllProfiles();

        // The key is removed only after the save call returns, so a run that stops earlier leaves
        // the key and repeats the migration on the next construction.
        LEGACY_PROFILES.delete();
    }

}
