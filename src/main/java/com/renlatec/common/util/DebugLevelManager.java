/*
 * A singleton that holds the active DebugLevel in memory, starting at PRODUCTION, and answers
 * feature checks by comparing enum order. setDebugLevel(Context, ...) works out the effective
 * level: a level stored in private shared preferences takes precedence over the one passed in,
 * unless override first writes the passed level there. It then sends an analytics property saying
 * whether the level is FULL_DEBUG_BUILD. checkForEasterEgg maps three fixed addresses to levels,
 * stores them with override and shows a toast. clearDebugLevel removes only the stored value and
 * leaves the in-memory level unchanged until the next setDebugLevel call.
 */
package com.renlatec.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.renlatec.common.R;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.analytics.util.AnalyticsConstants;

public class DebugLevelManager {

    private static final String TAG = "DebugLevelManager";

    private static final String SHARED_PREFERENCES_NAME = "PREFS_RENLATEC_DEBUG_UTILS";

    private static final String EASTER_EGG_ACTIVATE_PRODUCTION = "mode-one@debug.example";

    private static final String EASTER_EGG_ACTIVATE_USER_SUPPORT = "mode-two@debug.example";

    private static final String EASTER_EGG_ACTIVATE_FULL_DEBUG = "mode-three@debug.example";

    private static final String KEY_DEBUG_LEVEL = "KEY_RENLATEC_DEBUG_LEVEL";

    private static DebugLevelManager sInstance = null;

    /**
     * This stays PRODUCTION until setDebugLevel(Context, ...) has run once.
     */
    private DebugLevel mCurrentDebugLevel = DebugLevel.PRODUCTION;

    public static synchronized DebugLevelManager instance() {
        if (sInstance == null) {
            sInstance = new DebugLevelManager();
        }

        return sInstance;
    }

    public boolean isDebugBuild() {
        // Enum compareTo follows declaration order (NONE < PRODUCTION < USER_SUPPORT <
        // FULL_DEBUG_BUILD), not the int values, although the two orders agree here.
        return getDebugLevel().compareTo(DebugLevel.FULL_DEBUG_BUILD) >= 0;
    }

    public boolean hasUserSupportFeatures() {
        // This is true for USER_SUPPORT and FULL_DEBUG_BUILD.
        return getDebugLevel().compareTo(DebugLevel.USER_SUPPORT) >= 0;
    }

    public boolean isProduction() {
        return getDebugLevel() == DebugLevel.PRODUCTION;
    }

    public DebugLevel getDebugLevel() {
        return mCurrentDebugLevel;
    }

    public void setDebugLevel(Context context, DebugLevel level, boolean override) {
        boolean isDebug = false;

        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if( override ) {
            // commit() writes synchronously, so the read on the next line already sees the new
            // value.
            prefs.edit().putInt(KEY_DEBUG_LEVEL, level.getValue()).commit();
        }
        // A missing key gives -1, which maps to NONE, and an unknown stored int also maps to NONE.
        // For example, a stored 1000 yields USER_SUPPORT even when PRODUCTION is passed without
        // override.
        DebugLevel newLevel = DebugLevel.fromValue(prefs.getInt(KEY_DEBUG_LEVEL, DebugLevel.NONE.getValue()));
        if( newLevel != DebugLevel.NONE) {
            setDebugLevel(newLevel);
        } else {
            setDebugLevel(level);
        }
        if( mCurrentDebugLevel.compareTo(DebugLevel.FULL_DEBUG_BUILD) >= 0 ) {
            isDebug = true;
        }
        // The property is sent as the string "true" or "false".
        AnalyticsManager.getInstance().setProperty(AnalyticsConstants.IS_DEBUG, String.valueOf(isDebug));
    }

    public void clearDebugLevel(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if( prefs.contains(KEY_DEBUG_LEVEL) ) {
            prefs.edit().remove(KEY_DEBUG_LEVEL).commit();
        }
    }

    public boolean checkForEasterEgg(Context context, String email) {
        // The check is an exact, case-sensitive equals, so a null email throws
        // NullPointerException. The first match wins and returns true after saving its level and
        // showing its toast.
        if( email.equals(EASTER_EGG_ACTIVATE_USER_SUPPORT) ) {
            setDebugLevel(context, DebugLevel.USER_SUPPORT, true);
            Toast.makeText(context, R.string.RenlaTec_user_support_activated_toast, Toast.LENGTH_LONG).show();
            return true;
        }
        if( email.equals(EASTER_EGG_ACTIVATE_PRODUCTION) ) {
            setDebugLevel(context, DebugLevel.PRODUCTION, true);
            Toast.makeText(context, R.string.RenlaTec_production_activated_toast, Toast.LENGTH_LONG).show();
            return true;
        }
        if( email.equals(EASTER_EGG_ACTIVATE_FULL_DEBUG) ) {
            setDebugLevel(context, DebugLevel.FULL_DEBUG_BUILD, true);
            Toast.makeText(context, R.string.RenlaTec_full_debug_activated_toast, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * This overload only updates the field and logs the result. It does not touch preferences or
     * analytics.
     */
    private void setDebugLevel(DebugLevel level) {
        Log.d(TAG, "setDebugLevel() called with: level = [" + level + "]");

        mCurrentDebugLevel = level;

        Log.d(TAG, "setDebugLevel: isDebugBuild " + isDebugBuild());
        Log.d(TAG, "setDebugLevel: hasUserSupportFeatures " + hasUserSupportFeatures());
    }

    public enum DebugLevel {
        NONE(-1),
        PRODUCTION(0),
        USER_SUPPORT(1000),
        FULL_DEBUG_BUILD(2000);

        DebugLevel(int value) {
            this.value = value;
        }

        /**
         * This is a linear search over the values. An unmatched value returns NONE instead of
         * throwing.
         */
        public static DebugLevel fromValue(int val) {
            DebugLevel[] levels = DebugLevel.values();
            for(DebugLevel level : levels) {
                if( level.value == val) {
                    return level;
                }
            }
            return NONE;
        }

        public int getValue() {
            return value;
        }

        int value;
    }


}
