/*
 * Wraps one SharedPreferences file, "security_center_my_permission", opened in private mode,
 * behind a lazily created process-wide instance. Typed setters skip null keys, write with apply so
 * the disk write happens asynchronously, and log any exception instead of rethrowing it. Typed
 * getters return the caller's default unless the key is present, and doubles are stored as floats.
 * Key holds the key names that callers pass in.
 */
package com.renlatec.old.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class SecurityCenterPreferenceManager {

    /**
     * Created by the first get call and reused afterwards, so contexts passed to later get calls
     * are ignored.
     */
    private static SecurityCenterPreferenceManager preferenceManager;
    private final String TAG = SecurityCenterPreferenceManager.class.getName();

    /**
     * Same value as Context.MODE_PRIVATE, so the file is private to this app.
     */
    private final int PRIVATE_MODE = 0;
    private final SharedPreferences _pref;

    private SecurityCenterPreferenceManager(Context c) {
        _pref = c.getSharedPreferences("security_center_my_permission", PRIVATE_MODE);
    }

    public static SecurityCenterPreferenceManager get(Context c) {
        if (preferenceManager == null) {
            preferenceManager = new SecurityCenterPreferenceManager(c);
        }
        return preferenceManager;
    }

    public void setString(String key, String value) {
        // A null key or a null value skips the write, so setString never stores null; clearPref is
        // the way to remove a key.
        if (!(key == null || value == null)) {
            try {
                if (_pref != null) {
                    SharedPreferences.Editor editor = _pref.edit();
                    editor.putString(key, value);
                    editor.apply();
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception:", e);
            }
        }
    }

    public void setLong(String key, long value) {
        if (key != null) {
            try {
                if (_pref != null) {
                    SharedPreferences.Editor editor = _pref.edit();
                    editor.putLong(key, value);
                    editor.apply();
                }

            } catch (Exception e) {
                Log.d(TAG, "Exception:", e);
            }
        }
    }

    public void setInt(String key, int value) {
        if (key != null) {
            try {
                if (_pref != null) {
                    SharedPreferences.Editor editor = _pref.edit();
                    editor.putInt(key, value);
                    editor.apply();
                }

            } catch (Exception e) {
                Log.d(TAG, "Exception:", e);
            }
        }


    }

    /**
     * Narrowed to float because SharedPreferences has no double type, so precision is lost: 0.1 is
     * stored and read back as 0.10000000149011612.
     */
    public void setDouble(String key, double value) {
        if (key != null) {
            try {
                if (_pref != null) {
                    SharedPreferences.Editor editor = _pref.edit();
                    editor.putFloat(key, (float) value);
                    editor.apply();
                }

            } catch (Exception e) {
                Log.d(TAG, "Exception:", e);
            }
        }


    }

    public void setBoolean(String key, boolean value) {
        if (key != null) {
            try {
                if (_pref != null) {
                    SharedPreferences.Editor editor = _pref.edit();
                    editor.putBoolean(key, value);
                    editor.apply();
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception:", e);
            }
        }
    }


    public int getInt(String key, int defVlaue) {
        int i = defVlaue;
        // The contains check returns defVlaue for a missing key; if the key holds another type,
        // such as a string from setString, getInt throws ClassCastException, which is not caught
        // here.
        if (_pref != null && key != null && _pref.contains(key)) {
            i = _pref.getInt(key, defVlaue);
        }
        return i;
    }

    public long getLong(String key, long defVlaue) {
        long i = defVlaue;
        if (_pref != null && key != null && _pref.contains(key)) {
            i = _pref.getLong(key, defVlaue);
        }
        return i;
    }

    public boolean getBoolean(String key, boolean defVlaue) {
        boolean i = defVlaue;
        if (_pref != null && key != null && _pref.contains(key)) {
            i = _pref.getBoolean(key, defVlaue);
        }
        return i;
    }


    /**
     * True for a null key or a missing key; an empty key is treated as an ordinary key, unlike
     * checkExist.
     */
    public boolean isNull(String key) {
        return _pref == null || key == null || !_pref.contains(key);
    }

    public String getString(String key, String defValue) {
        String str = defValue;
        if (_pref != null && key != null && _pref.contains(key)) {
            str = _pref.getString(key, defValue);
        }
        return str;
    }

    /**
     * Reads the float written by setDouble and widens it, so the result matches the stored float
     * rather than the double originally passed in.
     */
    public double getDouble(String key, double defValue) {
        double str = defValue;
        if (_pref != null && key != null && _pref.contains(key)) {
            str = _pref.getFloat(key, (float) defValue);
        }
        return str;
    }

    /**
     * A null key is ignored, and the editor is opened only when the key is present, so absent keys
     * cause no write.
     */
    public void clearPref(String key) {
        if (key != null) {
            try {
                if (_pref != null && _pref.contains(key)) {
                    SharedPreferences.Editor editor = _pref.edit();
                    editor.remove(key);
                    editor.apply();
                }

            } catch (Exception e) {
                Log.d(TAG, "Exception:", e);
            }
        }
    }

    /**
     * Returns false for a null or empty key through TextUtils.isEmpty, so an entry saved under an
     * empty key is reported missing here while isNull says it exists.
     */
    public boolean checkExist(String key) {
        if (!TextUtils.isEmpty(key)) {
            try {
                if (_pref != null && _pref.contains(key)) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Key name constants for the getters and setters above; although this is a non-static inner
     * class, its compile-time constants are read as SecurityCenterPreferenceManager.Key.NAME.
     */
    public final class Key {
        public static final String REGISTERED_USER_NAME = "_registered";
        public static final String REGISTERED_USER_ID = "_registered_user_id";
        public static final String IS_EMAIL_CONFIRMED = "_is_confirmed_Email";
        public static final String REGISTER_USER_EMAIL = "_email";
        public static final String IS_TERMS_ACCEPTED = "is_terms_accepted";
        public static final String CURRENT_SELECTED_DEBUG_URL = "current_selected_debug_url_id";

        public static final String MYVAULT_ITEM_COUNT = "my_vault_item_count";
        public static final String LOCKED_APPS_COUNT = "locked_apps_count";
        public static final String PASSWORDS_COUNT = "passwords_count";

        public static final String MYVAULT_ITEM_COUNT_DIVISOR = "myvault_item_count_divisor";
        public static final String LOCKED_APPS_COUNT_DIVISOR = "locked_apps_count_divisor";
        public static final String PASSWORDS_COUNT_DIVISOR = "passwords_count_divisor";

        public static final String RECOVERY_REMINDER_PASSWORD_SHOW_COUNT = "recovery_reminder_password_show_count";
        public static final String RECOVERY_REMINDER_VAULT_SHOW_COUNT = "recovery_reminder_vault_show_count";
        public static final String RECOVERY_REMINDER_APP_LAUNCH_SHOW_COUNT = "recovery_reminder_app_launch_show_count";
        public static final String RECOVERY_REMINDER_APPLOCK_SHOW_COUNT = "recovery_reminder_applock_show_count";

        public static final String RECOVERY_REMINDER_SNACKBAR_DURATION = "recovery_reminder_snackbar_duration";
        public static final String RECOVERY_REMINDER_DATE = "recovery_reminder_date";
        public static final String RECOVERY_REMINDER_DAY_COUNT = "recovery_reminder_day_count";

    }


}
