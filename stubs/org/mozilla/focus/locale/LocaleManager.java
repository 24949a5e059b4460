/*
 * Stand-in for org.mozilla.focus.locale.LocaleManager of the Focus browser module, whose source
 * is not in the tree. Keeps the browser's chosen language and puts it into a Configuration.
 */
package org.mozilla.focus.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.util.Locale;

public class LocaleManager {

    public static final String PREF_LOCALE = "intl.locale";

    private static LocaleManager instance;

    public static synchronized LocaleManager getInstance() {
        if (instance == null) {
            instance = new LocaleManager();
        }
        return instance;
    }

    private LocaleManager() {
    }

    /** The stored language tag, or null when the browser follows the system language. */
    public String getCurrentLocaleTag(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LOCALE, null);
    }

    /** Stores the language tag, e.g. "de" or "pt-BR"; an empty one means the system language. */
    public void setSelectedLocale(Context context, String localeCode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_LOCALE, TextUtils.isEmpty(localeCode) ? null : localeCode).apply();
    }

    /**
     * Puts the stored language into the configuration and updates the resources with it. Returns
     * the locale applied, or null when none is stored or it is already in use.
     */
    @SuppressWarnings("deprecation")
    public Locale correctLocale(Context context, Resources resources, Configuration configuration) {
        String tag = getCurrentLocaleTag(context);
        if (tag == null) {
            return null;
        }
        Locale locale = Locale.forLanguageTag(tag);
        if (locale.equals(configuration.locale)) {
            return null;
        }
        Configuration corrected = new Configuration(configuration);
        corrected.setLocale(locale);
        resources.updateConfiguration(corrected, resources.getDisplayMetrics());
        return locale;
    }
}
