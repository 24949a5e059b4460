// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk, not served by the registry).
// There is no attribution service to reach: the SDK keeps its state on the device, logs what it
// would send, and answers the conversion listener once a session starts with the install data it
// holds (an organic install unless an install referrer says otherwise).
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer-data";
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private String mDevKey;
    private AppsFlyerConversionListener mConversionListener;
    private boolean mStopped = true;
    private boolean mWaitForCustomerUserId;
    private String mOutOfStore;
    private final Map<String, Object> mAdditionalData = new HashMap<>();
    private String mUninstallToken;
    String mInstallReferrer;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mDevKey = devKey;
        mConversionListener = listener;
        return this;
    }

    public synchronized void start(Application application) {
        mStopped = false;
        if (mWaitForCustomerUserId && AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID) == null) {
            return;
        }
        logSession(application);
    }

    public synchronized void stop(boolean shouldStop, Context context) {
        mStopped = shouldStop;
    }

    public synchronized boolean isStopped() {
        return mStopped;
    }

    public synchronized void waitForCustomerUserId(boolean wait) {
        mWaitForCustomerUserId = wait;
    }

    public synchronized void setCustomerIdAndLogSession(String customerUserId, Context context) {
        AppsFlyerProperties.getInstance().set(AppsFlyerProperties.APP_USER_ID, customerUserId);
        if (!mStopped) {
            logSession(context);
        }
    }

    public synchronized void setOutOfStore(String sourceName) {
        mOutOfStore = sourceName;
    }

    public synchronized String getOutOfStore(Context context) {
        return mOutOfStore;
    }

    public synchronized void setAdditionalData(HashMap<String, Object> customData) {
        mAdditionalData.putAll(customData);
    }

    public synchronized void updateServerUninstallToken(Context context, String token) {
        mUninstallToken = token;
    }

    public synchronized void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (mStopped) {
            return;
        }
        Log.d(TAG, "event " + eventName + " " + eventValues);
    }

    /** A random id made on first use and kept on the device. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    private void logSession(Context context) {
        Log.d(TAG, "session for " + getAppsFlyerUID(context) + " (dev key set: " + (mDevKey != null && !mDevKey.isEmpty()) + ")");
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        if (mConversionListener != null) {
            Map<String, Object> data = new HashMap<>();
            boolean organic = mInstallReferrer == null || !mInstallReferrer.contains("utm_source=");
            data.put("af_status", organic ? "Organic" : "Non-organic");
            data.put("is_first_launch", firstLaunch);
            if (!organic) {
                for (String part : mInstallReferrer.split("&")) {
                    int eq = part.indexOf('=');
                    if (eq > 0 && part.substring(0, eq).equals("utm_source")) {
                        data.put("media_source", part.substring(eq + 1));
                    } else if (eq > 0 && part.substring(0, eq).equals("utm_campaign")) {
                        data.put("campaign", part.substring(eq + 1));
                    }
                }
            }
            mConversionListener.onConversionDataSuccess(data);
        }
    }
}
