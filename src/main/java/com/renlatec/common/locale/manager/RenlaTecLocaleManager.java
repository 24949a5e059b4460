/*
 * Keeps the app's chosen locale key in a stored preference and turns it into an Android
 * Configuration. The key is either a language code or DEVICE_SYSTEM_KEY, which is resolved on each
 * read to the device's first system language if that language is a key of
 * renlatecLocaleLanguageMap, and otherwise to DEFAULT_LOCALE_KEY. init seeds the preference on
 * first launch, and setLocale stores a new key; both then call createConfigurationContext, which
 * builds a context with the resolved locale, sets the JVM and LocaleList defaults, publishes the
 * context through AppContext and reports the language name to analytics. Every support check reads
 * the system configuration through Resources.getSystem().
 */
package com.renlatec.common.locale.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.f2prateek.rx.preferences2.Preference;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.locale.preferences.RenlaTecLocalePrefs;
import com.renlatec.common.locale.util.RenlaTecLocaleUtils;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;

import java.util.Locale;

public class RenlaTecLocaleManager {
    private static final String TAG = "RenlaTecLocaleManager";
    private static RenlaTecLocaleManager sInstance;

    private RenlaTecLocaleManager() {
    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static RenlaTecLocaleManager getInstance() {
        if (sInstance == null) {
            // DCL
            synchronized (RenlaTecLocaleManager.class) {
                if (sInstance == null) {
                    sInstance = new RenlaTecLocaleManager();
                }
            }
        }

        return sInstance;
    }

    public void init(Context source) {
        /*
         * If no locale is stored yet and the device language is supported by the app,
         * store the device system option, then build the application context with the stored locale.
         */
        MPRLog.d(TAG, "RenlaTecLocaleManager: init(): create Base context for Application with the locale from memory");

        // first launch: nothing stored yet
        Preference<String> localeKeyPref = RenlaTecLocalePrefs.getInstance().LOCALE_KEY;
        // Only the language part of the device locale is compared, so a device set to "de-AT"
        // counts as supported through "de".
        final boolean isDeviceSystemLanguageExistInAppLanguages = checkIfDeviceSystemLanguageExist();

        // Only the first launch writes here. If the device is on "de", "device_system" is stored
        // and later resolves to "de". If the device is on "fr", nothing is stored, so the
        // preference keeps reading its "en" default.
        if (!localeKeyPref.isSet() && isDeviceSystemLanguageExistInAppLanguages) {
            localeKeyPref.set(RenlaTecLocaleUtils.DEVICE_SYSTEM_KEY);
        }

        final Context newResContext = createConfigurationContext(source);
        AppContext.updateContext(newResContext);

        logCurrentLocaleLanguageDetails();
    }

    public void setLocale(Context source, String localeKey) {
        MPRLog.i(TAG, "RenlaTecLocaleManager: setLocale()");

        // The key is stored before the context is rebuilt, because createConfigurationContext
        // reads it back through getLocale.
        saveLocaleKeyInMemory(localeKey);
        createConfigurationContext(source);
        logCurrentLocaleLanguageDetails();
    }

    public Context createConfigurationContext(Context source) {
        // Built from a bare language code, so the Locale has no country or script.
        final Locale locale = new Locale(getLocale());
        Locale.setDefault(locale);

        Configuration configuration = source.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale); // for referencing layout direction

        // On API 24 and later, both the default LocaleList and the configuration's list are set to
        // hold only the chosen locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // for latest apis
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        }

        final Context newConfigurationContext = source.createConfigurationContext(configuration);
        AppContext.updateContext(newConfigurationContext);

        // Sends the display name from renlatecLocaleLanguageMap, e.g. "English" for "en". This is
        // null if the resolved code is not a key of the map.
        AnalyticsManager.getInstance().setProperty(RenlaTecLocaleUtils.APP_LANGUAGE_PROPERTY, getLanguage());

        return newConfigurationContext;
    }

    /**
     * Applies the stored locale to the resources configuration of the given context.
     *
     * @param context the context whose resources are updated
     */
    public void updateConfiguration(Context context) {
        // Used from RenlaTecBaseActivity.onCreate. It changes the given context's own Resources
        // through the configuration.locale field and Resources.updateConfiguration, instead of
        // creating a new context.
        final Locale locale = new Locale(getLocale());
        Locale.setDefault(locale);

        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();

        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public void saveLocaleKeyInMemory(String localeKey) {
        MPRLog.d(TAG, "RenlaTecLocaleManager: saveLocaleKeyInMemory(): " + localeKey);
        RenlaTecLocalePrefs.getInstance().LOCALE_KEY.set(localeKey);
    }

    /**
     * Unlike getLocale, this keeps "device_system" as it is when the device language is supported.
     * Stored "device_system" with a device on "ru" returns "device_system"; with a device on "fr"
     * it returns "en". Any other stored key is returned unchanged.
     */
    public String getLocaleKey() {
        Preference<String> localeKeyPref = RenlaTecLocalePrefs.getInstance().LOCALE_KEY;
        final boolean isDeviceSystemLanguageExistInAppLanguages = checkIfDeviceSystemLanguageExist();
        String localeKey;

        if (localeKeyPref.get().equals(RenlaTecLocaleUtils.DEVICE_SYSTEM_KEY) && !isDeviceSystemLanguageExistInAppLanguages){
            localeKey = RenlaTecLocaleUtils.DEFAULT_LOCALE_KEY;
        } else {
            localeKey = RenlaTecLocalePrefs.getInstance().LOCALE_KEY.get();
        }

        return localeKey;
    }

    /**
     * Always yields a language code, never DEVICE_SYSTEM_KEY.
     */
    public String getLocale() {
        final String localeKeyDefault = RenlaTecLocalePrefs.getInstance().LOCALE_KEY.get();
        return convertLocaleKeyToResourceConfigurationLocale(localeKeyDefault);
    }

    public String getDeviceSystemLocale(Context context) {
        final Resources resources = context.getResources();
        final Resources system = Resources.getSystem();
        final Configuration configuration = system.getConfiguration();
        String locale;

        // API 24 and later read the first entry of the system locale list, giving null for an
        // empty list. containsKey(null) then returns false, so resolution falls back to "en".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final int localesSize = configuration.getLocales().size();
            locale = (localesSize > 0) ? configuration.getLocales().get(0).getLanguage() : null;
        } else {
            locale = configuration.locale.getLanguage();
        }

        return locale;
    }

    /**
     * Resource configuration manipulates no 'device_system_key' option, so extract it and convert to
     * real language - which is, the device language itself
     */
    private String convertLocaleKeyToResourceConfigurationLocale(String localeKeyDefault) {
        String locale = localeKeyDefault;

        // Example: stored "device_system" with a device on "ru" resolves to "ru"; with a device on
        // "fr" it resolves to DEFAULT_LOCALE_KEY, "en".
        if (locale.equals(RenlaTecLocaleUtils.DEVICE_SYSTEM_KEY)) {
            final boolean isDeviceSystemLanguageExistInAppLanguages = checkIfDeviceSystemLanguageExist();
            locale = isDeviceSystemLanguageExistInAppLanguages ? getDeviceSystemLocale(AppContext.get()) : RenlaTecLocaleUtils.DEFAULT_LOCALE_KEY;
        }

        return locale;
    }

    public void logCurrentLocaleLanguageDetails() {
        final String appLanguage = getLocale();
        MPRLog.d(TAG, "RenlaTecLocaleManager: logCurrentLocaleLanguageDetails(): " +
                "LocaleKey=" + getLocaleKey() + ", Locale=" + appLanguage + ", deviceSystemLocale=" + getDeviceSystemLocale(AppContext.get()));
    }

    public boolean checkIfDeviceSystemLanguageExist() {
        final String deviceSystemLocale = getDeviceSystemLocale(AppContext.get());
        return RenlaTecLocaleUtils.renlatecLocaleLanguageMap.containsKey(deviceSystemLocale);
    }

    public String getLanguage() {
        String locale = getLocale();
        String displayName = RenlaTecLocaleUtils.renlatecLocaleLanguageMap.get(locale);
        return displayName;
    }

    /**
     * Asks TextUtilsCompat for the direction of the resolved language, so for example "ar" gives
     * true and "en" gives false.
     */
    public boolean isLayoutDirectionRTL(){
        boolean isRTL = false;

        Locale locale = new Locale(getLocale());
        int layoutDirectionFromLocale = TextUtilsCompat.getLayoutDirectionFromLocale(locale);
        if (layoutDirectionFromLocale == ViewCompat.LAYOUT_DIRECTION_RTL){
            isRTL = true;
        }

        return isRTL;
    }
}
