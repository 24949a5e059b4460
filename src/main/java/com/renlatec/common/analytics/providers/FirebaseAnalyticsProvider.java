/*
 * Routes analytics calls to Firebase Analytics through one lazily created instance.
 * initializeProvider must run before setUserID, enableAnalytics, logEvent or setProperty, because
 * each of them uses the FirebaseAnalytics handle it fetches and throws NullPointerException while
 * that handle is unset. The enabled state is mirrored into
 * AnalyticsPrefs.ENABLE_FIREBASE_ANALYTICS, and isAnalyticsEnabled reads that preference rather
 * than the SDK. It therefore reports true by default until enableAnalytics(false) is called.
 */
package com.renlatec.common.analytics.providers;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renlatec.common.analytics.model.AnalyticsProvider;
import com.renlatec.common.analytics.model.ProviderType;
import com.renlatec.common.analytics.preferences.AnalyticsPrefs;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.StringUtils;
import com.renlatec.common.util.log.MPRLog;

public class FirebaseAnalyticsProvider implements AnalyticsProvider {

    private static final String TAG = "FirebaseAnalyticsProvider";

    private static FirebaseAnalyticsProvider sInstance;

    private FirebaseAnalytics mFirebaseAnalytics;

    public static FirebaseAnalyticsProvider getInstance() {
        if (sInstance == null) {
            synchronized (FirebaseAnalyticsProvider.class) {
                if (sInstance == null) {
                    sInstance = new FirebaseAnalyticsProvider();
                }
            }
        }
        return sInstance;
    }

    private FirebaseAnalyticsProvider() {
    }

    @Override
    public ProviderType getProviderType() {
        return ProviderType.FIREBASE_ANALYTICS;
    }

    @Override
    public void initializeProvider() {
        MPRLog.d(TAG, "FirebaseAnalyticsManager: init(): init firebase analytics");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.get());
    }

    @Override
    public void setUserID(String userID) {
        MPRLog.d(TAG, "FirebaseAnalyticsManager: setUserID(): ");
        mFirebaseAnalytics.setUserId(userID);
    }

    @Override
    public void enableAnalytics(boolean state) {
        MPRLog.d(TAG, "FirebaseAnalyticsManager: enableAnalytics(): firebase analytics is " +
                (state ? "enabled" : "disabled") + " on this device");
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(state);
        // Stored so that isAnalyticsEnabled reports the last choice, including after the process
        // restarts.
        AnalyticsPrefs.getInstance().ENABLE_FIREBASE_ANALYTICS.set(state);
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return AnalyticsPrefs.getInstance().ENABLE_FIREBASE_ANALYTICS.get();
    }

    @Override
    public void logEvent(String eventName, Bundle params) {
        // The parameter dump is logged only when both an event name and params are present. A null
        // bundle is still passed on to Firebase below.
        if (!TextUtils.isEmpty(eventName) && params != null) {
            MPRLog.d(TAG, "FirebaseAnalyticsManager: logEventImpl(): event: " + eventName + " params: " + StringUtils.convertBundleExtrasToStringBuilder(params).toString());
        } else {
            MPRLog.d(TAG, "FirebaseAnalyticsManager: logEventImpl() event " + eventName);
        }
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    @Override
    public void setProperty(String propertyName, String value) {
        MPRLog.d(TAG, "setProperty() called with: propertyName = [" + propertyName + "], value = [" + value + "]");
        mFirebaseAnalytics.setUserProperty(propertyName, value);
    }

}
