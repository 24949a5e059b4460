/*
 * Migrates locked apps saved in the old per-app format into one default profile of the newer
 * format. It reads both stored lists. Only when old apps exist and no profiles are saved yet does
 * it convert the apps and save them as a new active profile. It then deletes the old keys in every
 * case.
 */
package com.renlatec.old.myapplock.old.utils;

import android.content.Context;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myapplock.R;
import com.renlatec.old.myapplock.old.models.AppVersion65;
import com.renlatec.old.myapplock.old.models.AppVersion88;
import com.renlatec.old.myapplock.old.models.ProfileVersion88;

import java.util.ArrayList;
import java.util.List;

public final class LegacyCodeAppLockUtils {

    private static final String TAG = LegacyCodeAppLockUtils.class.getSimpleName();

    private LegacyCodeAppLockUtils() {}

    public static void upgradeApplockFromVersion65To88(Context context){
        MPRLog.d(TAG, "upgradeApplockFromVersion65To88() called with: context = [" + context + "]");

        List<AppVersion65> appVersion65DbList = AppVersion65.getLockedAppsListFromVersion65(context);
        List<ProfileVersion88> profileVersion88List = ProfileVersion88.getAllProfiles(context);

        MPRLog.d(TAG, "AppLockUtils: upgradeApplockFromVersion65To88: old apps list: " + appVersion65DbList);

        // Skipping when profiles already exist keeps a repeat run from adding a second default
        // profile; with no old apps there is nothing to migrate.
        if(!appVersion65DbList.isEmpty() && profileVersion88List.isEmpty()) {

            List<AppVersion88> upgradedAppList = new ArrayList<>();
            for (AppVersion65 appVersion65 : appVersion65DbList) {
                upgradedAppList.add(appVersion65.getUpdatedApp());
            }

            MPRLog.d(TAG, "AppLockUtils: upgradeApplockFromVersion65To88: updated apps list: " + upgradedAppList);

                ProfileVersion88 createdProfile = ProfileVersion88.createProfile(context, context.getString(R.string.applock_update_default_profile), upgradedAppList);
                MPRLog.d(TAG, "AppLockUtils: upgradeApplockFromVersion65To88: created default profile " + createdProfile);
        }

        // This runs even when nothing was migrated, so a later call finds no old apps and changes
        // nothing.
        AppVersion65.removeOldPreferences(context);
    }
}
