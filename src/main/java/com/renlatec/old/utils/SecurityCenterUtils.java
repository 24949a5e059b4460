/*
 * Gathers small shared helpers: a shared reminder date format, the stored registration values read
 * back through SecurityCenterPreferenceManager as a map, and a "coming soon" toast.
 */
package com.renlatec.old.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.renlatec.old.managers.SecurityCenterPreferenceManager;
import com.renlatec.securitycenter.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public final class SecurityCenterUtils {
    private static final String TAG = "SecurityCenterUtils";

    /**
     * The pattern gives a four-digit year, a two-digit month and a two-digit day separated by
     * dots, and this one public static instance is shared by every caller.
     */
    public static SimpleDateFormat sReminderDateFormat = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Throws even when reached through reflection, so the class is only ever used through its
     * static methods.
     */
    private SecurityCenterUtils() {
        throw new AssertionError("You can not instantiate this class. Use its static utility methods instead");
    }

    /**
     * Returns the stored registration data (keys USN and UID), skipping empty values
     *
     * @param context Activity context
     * @return Map containing additional data
     */
    public static Map<String, String> getAdditionalEmailData(Context context) {
        // A null default makes a missing preference key behave exactly like an empty value in the
        // isEmpty checks below, so the map then simply lacks that entry.
        String email = SecurityCenterPreferenceManager.get(context).getString("_registered", null);
        String userId = SecurityCenterPreferenceManager.get(context).getString("_registered_user_id", null);

        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(email)) {
            map.put("USN", email);
        }
        if (!TextUtils.isEmpty(userId)) {
            map.put("UID", userId);
        }

        return map;
    }

    public static void showComingSoonToast(Context context) {
        Toast.makeText(context, R.string.securitycenter_coming_soon_toast, Toast.LENGTH_LONG).show();
    }
}
