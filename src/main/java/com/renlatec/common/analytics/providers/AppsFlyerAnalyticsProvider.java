/*
 * Wraps the AppsFlyer SDK as both an analytics sink and an attribution source, kept as one lazily
 * created instance. setApiKey must be called before initializeProvider. That method registers a
 * conversion listener which fills the media source, campaign, first-launch flag, status and any
 * other attributes, then marks attribution as loaded and emits APPS_FLYER on the update
 * observable. A Firebase messaging token stored by onFirebaseMessagingNewToken is held until that
 * callback, where it is passed to AppsFlyer as the uninstall token if the manager's filtering
 * logic allows it. From construction on, install referrer intents from InstallReferrerHelper are
 * forwarded to AppsFlyer's receiver.
 */
package com.renlatec.common.analytics.providers;

import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.SingleInstallBroadcastReceiver;
import com.renlatec.common.analytics.attribution.AttributionProvider;
import com.renlatec.common.analytics.attribution.InstallReferrerHelper;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.analytics.model.AnalyticsProvider;
import com.renlatec.common.analytics.model.FilteringLogic;
import com.renlatec.common.analytics.model.ProviderType;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.BundleUtils;
import com.renlatec.common.util.PackageUtils;
import com.renlatec.common.util.log.MPRLog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerAnalyticsProvider implements AnalyticsProvider, AttributionProvider {

    private static final String TAG = "AppsFlyerAnalyticsProvider";

    private static AppsFlyerAnalyticsProvider sInstance;

    private static final String MANIFEST_METADATA_CHANNEL = "CHANNEL";
    private static final String ATTRIBUTE_MEDIA_SOURCE = "media_source";
    private static final String ATTRIBUTE_CAMPAIGN = "campaign";
    private static final String ATTRIBUTE_FIRST_LAUNCH = "is_first_launch";
    private static final String ATTRIBUTE_STATUS = "af_status";
    private static final String ATTRIBUTE_STATUS_VALUE_ORGANIC = "Organic";

    private String mMediaSource;
    private String mCampaign;
    private boolean mFirstLaunch;
    private String mStatus;
    /**
     * Set only in onConversionDataSuccess and stays false after onConversionDataFail, so consumers
     * can tell that the attribution fields are still unset.
     */
    private boolean mWasAttributionDataLoaded = false;
    /**
     * Receives every conversion attribute whose key is not one of the four handled keys, and
     * getCustomParameter reads from it. A value is null when the SDK reported a null value.
     */
    private Map<String, String> mOtherAttributionParameters = new HashMap<>();

    /**
     * Empty until setApiKey is called, and initializeProvider refuses to start while it is empty.
     */
    private String mApiKey = "";
    /**
     * Holds a pending token that is cleared once it is handed to AppsFlyer, so each stored value
     * is sent at most once.
     */
    private String mFirebaseMessagingToken;
    /**
     * A PublishSubject replays nothing, so a subscriber added after the conversion callback misses
     * the emission and has to check wasAttributionDataLoaded instead.
     */
    private PublishSubject<ProviderType> mOnUpdatePublishSubject = PublishSubject.create();

    private AppsFlyerConversionListener mConversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> map) {
            // Each known key goes to its own field and any other key is copied into
            // mOtherAttributionParameters. For example, {media_source=x, af_status=Organic,
            // ad_id=7} sets mMediaSource to "x" and mStatus to "Organic", which makes isOrganic
            // true, and stores ad_id as "7".
            for (String key : map.keySet()) {
                Object value = map.get(key);
                String attribute = value == null ? null : value.toString();
                MPRLog.d(TAG, "onConversionDataSuccess: attribute: " + key + " = " + attribute);
                if (ATTRIBUTE_MEDIA_SOURCE.equals(key)) {
                    mMediaSource = attribute;
                } else if (ATTRIBUTE_CAMPAIGN.equals(key)) {
                    mCampaign = attribute;
                } else if (ATTRIBUTE_FIRST_LAUNCH.equals(key)) {
                    // Boolean.valueOf gives true only for a case-insensitive "true"; a null or any
                    // other string gives false.
                    mFirstLaunch = Boolean.valueOf(attribute);
                } else if (ATTRIBUTE_STATUS.equals(key)) {
                    mStatus = attribute;
                } else {
                    mOtherAttributionParameters.put(key, attribute);
                }
            }
            FilteringLogic uninstallReportsFilteringLogic = AnalyticsManager.getInstance().getUninstallReportsFilteringLogic();
            // A missing filtering logic counts as permission to report.
            if (uninstallReportsFilteringLogic == null || uninstallReportsFilteringLogic.shouldReport()) {
                MPRLog.d(TAG, "AppsFlyerAnalyticsProvider: onConversionDataSuccess: allowed to report uninstalls");
                // The token is sent only here, after conversion data arrives. A token stored after
                // this point waits for another successful callback.
                if (mFirebaseMessagingToken != null) {
                    MPRLog.d(TAG, "AppsFlyerAnalyticsProvider: onFirebaseMessagingNewToken: passing token to AppsFlyer");
                    AppsFlyerLib.getInstance().updateServerUninstallToken(AppContext.get(), mFirebaseMessagingToken);
                    mFirebaseMessagingToken = null;
                }
            }
            // The flag is set before the emission, so subscribers that react to APPS_FLYER already
            // see wasAttributionDataLoaded as true.
            mWasAttributionDataLoaded = true;
            mOnUpdatePublishSubject.onNext(ProviderType.APPS_FLYER);
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            MPRLog.d(TAG, "onConversionDataFail: error getting conversion data: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> map) {
            for (String key : map.keySet()) {
                MPRLog.d(TAG, "onAppOpenAttribution: attribute: " + key + " = " + map.get(key));
            }
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            MPRLog.d(TAG, "onAttributionFailure : " + errorMessage);
        }
    };

    public static AppsFlyerAnalyticsProvider instance() {
        if (sInstance == null) {
            synchronized (AppsFlyerAnalyticsProvider.class) {
                if (sInstance == null) {
                    sInstance = new AppsFlyerAnalyticsProvider();
                }
            }
        }
        return sInstance;
    }

    /**
     * Each forwarded intent gets a new SingleInstallBroadcastReceiver. The subscription is not
     * kept, so forwarding lasts as long as the observable keeps emitting.
     */
    private AppsFlyerAnalyticsProvider() {
        // Forward install referrer intents to the AppsFlyer receiver
        InstallReferrerHelper.INSTANCE.getIntentObservable()
                .subscribe(intent -> new SingleInstallBroadcastReceiver().onReceive(AppContext.get(), intent));
    }

    public String getApiKey() {
        return mApiKey;
    }

    public void setApiKey(String apiKey) {
        MPRLog.d(TAG, "setApiKey() called");
        mApiKey = apiKey;
    }

    @Override
    public void initializeProvider() {
        MPRLog.d(TAG, "init() called");
        // Throws when the key is empty, for example when setApiKey was never called. A key set to
        // null fails here with NullPointerException instead.
        if (mApiKey.isEmpty()) {
            throw new RuntimeException("Must have API key");
        }

        // When no customer user id is stored under AppUserId, the SDK is told to wait for one. Its
        // launch report is then held until setUserID supplies an id through
        // setCustomerIdAndLogSession.
        String customerUserId = AppsFlyerProperties.getInstance().getString("AppUserId");
        if (customerUserId == null || customerUserId.isEmpty()) {
            AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        }

        AppsFlyerLib.getInstance().init(mApiKey, mConversionListener, AppContext.get());
        // An optional CHANNEL manifest meta-data value marks the build as distributed outside the
        // store. getOutOfMarket later reads this value back from the SDK.
        String channelName = PackageUtils.getManifestMetadata(MANIFEST_METADATA_CHANNEL);
        if (channelName != null) {
            MPRLog.d(TAG, "AppsFlyerAnalyticsProvider: init: setting out of store: " + channelName);
            AppsFlyerLib.getInstance().setOutOfStore(channelName);
        }
        // start comes last so that init and the out-of-store setting are already applied.
        AppsFlyerLib.getInstance().start(AppContext.getApplication());
    }

    @Override
    public ProviderType getProviderType() {
        return ProviderType.APPS_FLYER;
    }

    @Override
    public void setUserID(String userID) {
        MPRLog.d(TAG, "setUserID() called with: userID = [" + userID + "]");
        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(userID, AppContext.get());
    }

    @Override
    public void enableAnalytics(boolean state) {
        MPRLog.d(TAG, "enableAnalytics() called with: state = [" + state + "]");
        if (state) {
            // The SDK is started only when it is stopped, so an already running SDK does not get a
            // second start call.
            if (AppsFlyerLib.getInstance().isStopped()) {
                MPRLog.d(TAG, "AppsFlyerAnalyticsProvider: enableAnalytics: start tracking");
                AppsFlyerLib.getInstance().start(AppContext.getApplication());
            }
        } else {
            MPRLog.d(TAG, "AppsFlyerAnalyticsProvider: enableAnalytics: stop tracking");
            // isAnalyticsEnabled reads this stopped state from the SDK rather than from stored
            // preferences.
            AppsFlyerLib.getInstance().stop(true, AppContext.get());
        }
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return !AppsFlyerLib.getInstance().isStopped();
    }

    @Override
    public void logEvent(String eventName, Bundle params) {
        MPRLog.d(TAG, "logEventImpl() called with: eventName = [" + eventName + "], params = [" + params + "]");
        AppsFlyerLib.getInstance().logEvent(AppContext.get(), eventName, BundleUtils.bundleToMap(params));
    }

    @Override
    public void setProperty(String propertyName, String propertyValue) {
        // Only logs; this method sends no user properties to AppsFlyer.
        MPRLog.d(TAG, "setProperty() called with: propertyName = [" + propertyName + "], value = [" + propertyValue + "]");
    }

    @Override
    public String getMediaSource() {
        return mMediaSource;
    }

    @Override
    public String getCampaign() {
        return mCampaign;
    }

    @Override
    public String getOutOfMarket() {
        return AppsFlyerLib.getInstance().getOutOfStore(AppContext.get());
    }

    @Override
    public String getCustomParameter(String name) {
        return mOtherAttributionParameters.get(name);
    }

    public <T> void setCustomData(Map<String, T> data) {
        MPRLog.d(TAG, "setCustomData() called with: data = [" + data + "]");
        // Copies the map into a new HashMap so that a map with any value type T can be passed to
        // the SDK.
        AppsFlyerLib.getInstance().setAdditionalData(new HashMap<>(data));
    }

    @Override
    public boolean isFirstLaunch() {
        return mFirstLaunch;
    }

    @Override
    public boolean isOrganic() {
        return ATTRIBUTE_STATUS_VALUE_ORGANIC.equals(mStatus);
    }

    @Override
    public boolean wasAttributionDataLoaded() {
        return mWasAttributionDataLoaded;
    }

    public String getAppsFlyerUID() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(AppContext.get());
    }

    @Override
    public Observable<ProviderType> getOnUpdateObservable() {
        return mOnUpdatePublishSubject;
    }

    public void onFirebaseMessagingNewToken(String token) {
        MPRLog.d(TAG, "onFirebaseMessagingNewToken() called");
        mFirebaseMessagingToken = token;
    }

}
