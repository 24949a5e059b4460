/*
 * Stores typed values in Android SharedPreferences files, each value wrapped in a small object
 * that knows its key, default, target file and optional expiry. The wrapper classes are inner
 * (non-static), so every read and write goes through the enclosing manager's getPreferences. That
 * method opens each file once, caches it, and uses the constructor's default file when no file
 * type is given. When an expiry is set, set() also writes the current time under the key plus a
 * suffix. get() returns the stored value only while fewer than expires milliseconds have passed
 * since that time, and the default otherwise. Enum and JSON wrappers turn their values into
 * strings and store them through an inner StringPreference.
 */
package com.renlatec.old.mypermissions.managers;

import android.content.SharedPreferences;

import com.renlatec.old.mypermissions.ui.BaseManager;

import java.util.HashMap;
import java.util.Iterator;

/**
 * <b>Description:</b><br>
 * shared preferences handler
 */
@SuppressWarnings("PMD.FinalizeOnlyCallsSuperFinalize")
public class PreferencesManager extends BaseManager {
    //region =============== Members ==============================================================================================================
    @SuppressWarnings("WeakerAccess") public static final long MaxSizeToPrint = 1024;
    /**
     * Appended to a preference key to form the key of its timestamp, so "token" keeps its write
     * time under "token-Expires".
     */
    private static final String EXPIRES_POSTFIX = "-Expires";
    /**
     * File used whenever a null file type is passed, including every preference built without a
     * file type.
     */
    private final SharedPreferencesType DefaultPreferences;
    /**
     * Filled lazily by getPreferences; clearing a file's data leaves its entry here.
     */
    private HashMap<SharedPreferencesType, SharedPreferences> preferencesMap = new HashMap<>();
    //endregion

    //region =============== Ctor ==============================================================================================================
    public PreferencesManager(SharedPreferencesType preferencesType) {
        DefaultPreferences = preferencesType;
    }

    @Override
    protected void init() {
    }

    //endregion

    //region =============== Public Methods ==============================================================================================================
    public final void clearExpiration(PreferenceType<?> preference) {
        // Writing -1 marks the value as expired without deleting it: get computes now - (-1) = now
        // + 1 ms, which exceeds any expires window shorter than the current epoch time, so the
        // default comes back. A preference without expiry ignores this timestamp.
        SharedPreferences.Editor editor = getPreferences(preference.type).edit();
        editor.putLong(preference.key + EXPIRES_POSTFIX, -1);
        editor.apply();
    }

    public final void removeValue(PreferenceType<?> preference) {
        // Removes only the value, leaving its timestamp in place.
        SharedPreferences.Editor editor = getPreferences(preference.type).edit();
        editor.remove(preference.key);
        editor.apply();
    }

    //endregion

    //region =============== Preferences ==============================================================================================================
    public SharedPreferences getPreferences(SharedPreferencesType preferencesType) {
        if (preferencesType == null) {
            preferencesType = DefaultPreferences;
        }
        SharedPreferences preferences = preferencesMap.get(preferencesType);
        // The first request for a file type opens it with the type's name and mode and caches it;
        // later requests reuse that instance.
        if (preferences == null) {
            preferences = getSharedPreferences(preferencesType.getPreferencesName(), preferencesType.getMode());
            preferencesMap.put(preferencesType, preferences);
        }
        return preferences;
    }

    @SuppressWarnings("unused")
    public void clearCache() {
        // dropPreferences only reads the map for keys that are already present, so the key set is
        // not modified during this loop; only files opened so far get cleared.
        Iterator<SharedPreferencesType> iterator = preferencesMap.keySet().iterator();
        while (iterator.hasNext()) {
            SharedPreferencesType type = iterator.next();
            dropPreferences(type);
        }

    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public void dropPreferences(SharedPreferencesType preferencesType) {
        // Removes every key in the file, timestamps included; apply() writes to disk
        // asynchronously.
        getPreferences(preferencesType).edit().clear().apply();
    }

    /**
     * Used as a key in preferencesMap, so two instances that are not equal get separate cache
     * entries even when they name the same file.
     */
    public interface SharedPreferencesType {
        String getPreferencesName();

        int getMode();
    }

    public interface PreferenceKey<Type> {
        Type get();

        void set(Type value);
    }

    /**
     * Like the other typed subclasses, it only maps _get and _set onto the matching
     * SharedPreferences getter and putter; the primitive default parameter means the unboxed
     * default is never null.
     */
    public final class LongPreference extends PreferenceType<Long> {
        public LongPreference(String key, long defaultValue) {
            super(key, defaultValue);
        }

        public LongPreference(String key, long defaultValue, SharedPreferencesType preferencesType) {
            super(key, defaultValue, preferencesType);
        }

        public LongPreference(String key, long defaultValue, long expires) {
            super(key, defaultValue, expires);
        }

        public LongPreference(String key, long defaultValue, long expires, SharedPreferencesType preferencesType) {
            super(key, defaultValue, expires, preferencesType);
        }

        @Override
        protected Long _get(SharedPreferences preferences, String key, Long defaultValue) {
            return preferences.getLong(key, defaultValue);
        }

        @Override
        protected void _set(SharedPreferences.Editor editor, String key, Long value) {
            editor.putLong(key, value);
        }
    }

    public final class IntegerPreference extends PreferenceType<Integer> {
        public IntegerPreference(String key, int defaultValue) {
            super(key, defaultValue);
        }

        public IntegerPreference(String key, int defaultValue, SharedPreferencesType preferencesType) {
            super(key, defaultValue, preferencesType);
        }

        public IntegerPreference(String key, int defaultValue, long expires) {
            super(key, defaultValue, expires);
        }

        public IntegerPreference(String key, int defaultValue, long expires, SharedPreferencesType preferencesType) {
            super(key, defaultValue, expires, preferencesType);
        }

        @Override
        protected Integer _get(SharedPreferences preferences, String key, Integer defaultValue) {
            return preferences.getInt(key, defaultValue);
        }

        @Override
        protected void _set(SharedPreferences.Editor editor, String key, Integer value) {
            editor.putInt(key, value);
        }
    }

    public final class BooleanPreference extends PreferenceType<Boolean> {
        public BooleanPreference(String key, boolean defaultValue) {
            super(key, defaultValue);
        }

        public BooleanPreference(String key, boolean defaultValue, SharedPreferencesType preferencesType) {
            super(key, defaultValue, preferencesType);
        }

        public BooleanPreference(String key, boolean defaultValue, long expires) {
            super(key, defaultValue, expires);
        }

        public BooleanPreference(String key, boolean defaultValue, long expires, SharedPreferencesType preferencesType) {
            super(key, defaultValue, expires, preferencesType);
        }

        @Override
        protected Boolean _get(SharedPreferences preferences, String key, Boolean defaultValue) {
            return preferences.getBoolean(key, defaultValue);
        }

        @Override
        protected void _set(SharedPreferences.Editor editor, String key, Boolean value) {
            editor.putBoolean(key, value);
        }

        /**
         * Reads, writes the negation, then reads again; set refreshes an expiring value's
         * timestamp, so the second read sees the new value. With nothing stored and a default of
         * false, this stores true and returns true.
         */
        public Boolean toggle() {
            set(!get());
            return get();
        }
    }

    public final class FloatPreference extends PreferenceType<Float> {
        public FloatPreference(String key, float defaultValue) {
            super(key, defaultValue);
        }

        public FloatPreference(String key, float defaultValue, SharedPreferencesType preferencesType) {
            super(key, defaultValue, preferencesType);
        }

        public FloatPreference(String key, float defaultValue, long expires) {
            super(key, defaultValue, expires);
        }

        public FloatPreference(String key, float defaultValue, long expires, SharedPreferencesType preferencesType) {
            super(key, defaultValue, expires, preferencesType);
        }

        @Override
        protected Float _get(SharedPreferences preferences, String key, Float defaultValue) {
            return preferences.getFloat(key, defaultValue);
        }

        @Override
        protected void _set(SharedPreferences.Editor editor, String key, Float value) {
            editor.putFloat(key, value);
        }
    }

    /**
     * The only typed subclass that accepts a null default; the enum and JSON wrappers rely on it.
     */
    public final class StringPreference extends PreferenceType<String> {
        public StringPreference(String key, String defaultValue) {
            super(key, defaultValue);
        }

        public StringPreference(String key, String defaultValue, SharedPreferencesType preferencesType) {
            super(key, defaultValue, preferencesType);
        }

        public StringPreference(String key, String defaultValue, long expires) {
            super(key, defaultValue, expires);
        }

        public StringPreference(String key, String defaultValue, long expires, SharedPreferencesType preferencesType) {
            super(key, defaultValue, expires, preferencesType);
        }

        @Override
        protected String _get(SharedPreferences preferences, String key, String defaultValue) {
            return preferences.getString(key, defaultValue);
        }

        @Override
        protected void _set(SharedPreferences.Editor editor, String key, String value) {
            editor.putString(key, value);
        }
    }

    /**
     * Base for typed preferences; an expires of -1 means the value never expires, and a null file
     * type means the manager's default file.
     */
    public abstract class PreferenceType<Type> implements PreferenceKey<Type> {
        //region =============== Members ==============================================================================================================
        private final String key;
        private final Type defaultValue;
        private final SharedPreferencesType type;
        private final long expires;

        //endregion

        //region =============== Ctor ==============================================================================================================
        public PreferenceType(String key, Type defaultValue) {
            // Chains to the full constructor with no expiry and the default file.
            this(key, defaultValue, -1);
        }

        public PreferenceType(String key, Type defaultValue, SharedPreferencesType preferencesType) {
            this(key, defaultValue, -1, preferencesType);
        }

        public PreferenceType(String key, Type defaultValue, long expires) {
            this(key, defaultValue, expires, null);
        }

        public PreferenceType(String key, Type defaultValue, long expires, SharedPreferencesType preferencesType) {
            this.key = key;
            this.type = preferencesType;
            this.defaultValue = defaultValue;
            this.expires = expires;
        }
        //endregion

        //region =============== Public Methods ==============================================================================================================
        @Override
        public final Type get() {
            //noinspection unchecked
            SharedPreferences preferences = getPreferences(type);
            // Stays the default unless a stored, unexpired value is found.
            Type value = defaultValue;
            if (expires == -1) {
                value = _get(preferences, key, value);
            } else {
                // A missing timestamp reads as -1, so a value that was never set with expiry
                // counts as expired, just as after clearExpiration.
                long preferenceExpires = preferences.getLong(key + EXPIRES_POSTFIX, -1);
                long timePassed = System.currentTimeMillis() - preferenceExpires;
                // With expires = 3600000 and a write at time T, a read at T + 1800000 gives
                // 1800000 < 3600000 and returns the stored value; a read at T + 4000000 returns
                // the default, while the stored value stays in the file.
                if (timePassed < expires) {
                    value = _get(preferences, key, defaultValue);
                }
            }
            String valueToLog = value == null ? "null" : value.toString();
            // Values longer than 1024 characters are logged only as a size marker, not in full.
            if (valueToLog.length() > MaxSizeToPrint) {
                logVerbose("+----+ GET: " + key + ": value > " + MaxSizeToPrint);
            } else {
                logVerbose("+----+ GET: " + key + ": " + valueToLog);
            }
            return value;
        }

        @Override
        public void set(Type value) {
            SharedPreferences.Editor editor = getPreferences(type).edit();
            String valueToLog = value == null ? "null" : value.toString();
            if (valueToLog.length() > MaxSizeToPrint) {
                logVerbose("+----+ SET: " + key + ": value > " + MaxSizeToPrint);
            } else {
                logVerbose("+----+ SET: " + key + ": " + valueToLog);
            }
            // The value and its timestamp go through one editor and are applied together; each set
            // restarts the expiry window.
            _set(editor, key, value);
            if (expires != -1) {
                editor.putLong(key + EXPIRES_POSTFIX, System.currentTimeMillis());
            }
            editor.apply();
        }

        /**
         * Marks the value expired instead of deleting it; this changes get() only for preferences
         * created with an expiry.
         */
        public final void clear() {
            PreferencesManager.this.clearExpiration(this);
        }

        public final void delete() {
            PreferencesManager.this.removeValue(this);
            PreferencesManager.this.clearExpiration(this);
        }
        //endregion

        //region =============== Protected Methods ==============================================================================================================
        protected abstract Type _get(SharedPreferences preferences, String key, Type defaultValue);

        protected abstract void _set(SharedPreferences.Editor editor, String key, Type value);
        //endregion
    }

    /**
     * Stores an enum constant by its name() through a StringPreference whose default is the
     * default constant's name, so a missing or expired value parses back to the default constant.
     */
    public final class PreferenceEnum<EnumType extends Enum<EnumType>> implements PreferenceKey<EnumType> {
        private final StringPreference key;
        private final Class<EnumType> enumType;
        private EnumType defaultValue;

        public PreferenceEnum(String key, Class<EnumType> type, EnumType defaultValue) {
            this(key, type, defaultValue, null);
        }

        public PreferenceEnum(String key, Class<EnumType> type, EnumType defaultValue, long expires) {
            this(key, type, defaultValue, expires, null);
        }

        public PreferenceEnum(String key, Class<EnumType> type, EnumType defaultValue, SharedPreferencesType preferencesType) {
            this(key, type, defaultValue, -1, preferencesType);
        }

        public PreferenceEnum(String key, Class<EnumType> type, EnumType defaultValue, long expires, SharedPreferencesType preferencesType) {
            this.key = new StringPreference(key, defaultValue == null ? null : defaultValue.name(), expires, preferencesType);
            this.enumType = type;
            this.defaultValue = defaultValue;
        }

        @Override
        public EnumType get() {
            String keyValue = this.key.get();
            // Reached when nothing usable is stored and the default is null, or when null was set.
            if (keyValue == null) {
                return null;
            }
            EnumType value;
            try {
                // valueOf throws for a name that is no constant of the type: with a stored
                // "PURPLE" and no such constant, the catch returns the default.
                value = Enum.valueOf(this.enumType, keyValue);
            } catch (Exception e) {
                value = this.defaultValue;
            }
            return value;
        }

        @Override
        public void set(EnumType value) {
            // Android treats putString with a null value like remove, so set(null) deletes the
            // stored name.
            String valueToSet = value == null ? null : value.name();
            key.set(valueToSet);
        }

        public void clear() {
            PreferencesManager.this.clearExpiration(this.key);
        }

        public void delete() {
            PreferencesManager.this.clearExpiration(this.key);
            PreferencesManager.this.removeValue(this.key);
        }
    }

    /**
     * Stores any object as a JSON string through Gson; itemType is a reflection Type, so generic
     * types such as lists can be parsed back.
     */
    public final class PreferenceJson<ItemType> {
        private final StringPreference key;
        private final ItemType defaultValue;
        private final java.lang.reflect.Type itemType;

        public PreferenceJson(String key, java.lang.reflect.Type itemType) {
            // The cast selects the ItemType overload, because a bare null would also match the
            // SharedPreferencesType overload.
            this(key, itemType, (ItemType)null);
        }

        public PreferenceJson(String key, java.lang.reflect.Type itemType, long expires) {
            this(key, itemType, null, expires);
        }

        public PreferenceJson(String key, java.lang.reflect.Type itemType, SharedPreferencesType preferencesType) {
            this(key, itemType, null, -1, preferencesType);
        }

        public PreferenceJson(String key, java.lang.reflect.Type itemType, ItemType defaultValue) {
            this(key, itemType, defaultValue, null);
        }

        public PreferenceJson(String key, java.lang.reflect.Type itemType, ItemType defaultValue, long expires) {
            this(key, itemType, defaultValue, expires, null);
        }

        public PreferenceJson(String key, java.lang.reflect.Type itemType, ItemType defaultValue, SharedPreferencesType preferencesType) {
            this(key, itemType, defaultValue, -1, preferencesType);
        }

        public PreferenceJson(String key, java.lang.reflect.Type itemType, ItemType defaultValue, long expires, SharedPreferencesType preferencesType) {
            // The inner string default is null, so a missing or expired value reaches get() as
            // null and is answered with defaultValue.
            this.key = new StringPreference(key, null, expires, preferencesType);
            this.defaultValue = defaultValue;
            this.itemType = itemType;
        }

        public ItemType get() {
            String keyValue = this.key.get();
            if (keyValue == null) {
                return this.defaultValue;
            }
            // Parsing uses itemType and not the class of defaultValue, so it works when the
            // default is null.
            return getGson().fromJson(keyValue, this.itemType);
        }

        public void set(ItemType value) {
            String valueToSet = value == null ? null : getGson().toJson(value);
            key.set(valueToSet);
        }

        public void clear() {
            PreferencesManager.this.clearExpiration(this.key);
        }

        public void delete() {
            PreferencesManager.this.clearExpiration(this.key);
            PreferencesManager.this.removeValue(this.key);
        }
    }
    //endregion
}
