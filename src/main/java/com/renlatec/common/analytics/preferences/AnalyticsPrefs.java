/*
 * Holds one shared set of typed preference entries, all read and written through a preferences
 * store created under the name "analytics". The entries cover the analytics user id, three on/off
 * switches for sending analytics, a cached install referrer and last-visit times for four hide
 * screens. Callers reach them through getInstance(), which creates the single instance on first
 * use.
 */
package com.renlatec.common.analytics.preferences;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.renlatec.common.preferences.RxPreferencesHelper;

public class AnalyticsPrefs {

    /**
     * Java initializes fields in declaration order, and every Preference field below reads
     * mRxPrefs, so this field must stay declared above them.
     */
    private final RxSharedPreferences mRxPrefs = RxPreferencesHelper.create("analytics");

    private static AnalyticsPrefs sInstance;

    public final Preference<String> ANALYTICS_USER_ID = mRxPrefs.getString("user_id");

    /**
     * The three boolean switches default to true, so collection counts as on until something
     * writes false.
     */
    public final Preference<Boolean> SEND_ANALYTICS = mRxPrefs.getBoolean("send_analytics", true);

    public final Preference<Boolean> ENABLE_FIREBASE_ANALYTICS = mRxPrefs.getBoolean("enable_firebase_analytics", true);

    public final Preference<Boolean> ENABLE_APPMETRICA_ANALYTICS = mRxPrefs.getBoolean("enable_appmetrica_analytics", true);

    public final Preference<String> CACHED_INSTALL_REFERRER = mRxPrefs.getString("cached_install_referrer");

    public final Preference<Long> LAST_HIDE_PHOTOS_VISIT_TIME = mRxPrefs.getLong("hide_photos_last_visit_time");

    public final Preference<Long> LAST_HIDE_NOTES_VISIT_TIME = mRxPrefs.getLong("hide_notes_last_visit_time");

    public final Preference<Long> LAST_HIDE_FILES_VISIT_TIME = mRxPrefs.getLong("hide_files_last_visit_time");

    public final Preference<Long> LAST_HIDE_CONTACTS_VISIT_TIME = mRxPrefs.getLong("hide_contacts_last_visit_time");

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each building one.
     */
    public static AnalyticsPrefs getInstance() {
        if (sInstance == null) {
            synchronized (AnalyticsPrefs.class) {
                if (sInstance == null) {
                    sInstance = new AnalyticsPrefs();
                }
            }
        }
        return sInstance;
    }

    private AnalyticsPrefs() {
    }

}
