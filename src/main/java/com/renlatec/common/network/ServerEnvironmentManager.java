package com.renlatec.common.network;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlatec.common.preferences.RxPreferencesHelper;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.log.MPRLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Class that handles storing which environment type is in use, as well as the URLs for each
 * component.
 */
public class ServerEnvironmentManager {

    /**
     * The environment type currently selected.
     */
    private Preference<EnvironmentType> SERVER_ENVIRONMENT_TYPE;

    /**
     * A map that contains the URLs for each component that's using this library.
     */
    private Preference<String> COMPONENT_URLS;

    private static final String TAG = "ServerEnvironmentManager";

    /**
     * Backed by preferences named "ServerEnvironment", so the selection and component URLs survive
     * restarts.
     */
    private final RxSharedPreferences rxPrefs = RxPreferencesHelper.create("ServerEnvironment");

    /**
     * Needs to be called on app startup for this class.
     */
    public void onAppStartup() {
        MPRLog.d(TAG, "onAppStartup() called");
        // Uses isSet rather than get, because get returns the STAGING default even when nothing
        // has been stored.
        if (!SERVER_ENVIRONMENT_TYPE.isSet()) {
            MPRLog.d(TAG, "ServerEnvironmentManager: onAppStartup: setting for the first time");
            // Default to STAGING for debug builds and PRODUCTION for all other builds.

            EnvironmentType environmentType;

            if (DebugLevelManager.instance().isDebugBuild()) {
                environmentType = EnvironmentType.STAGING;
            } else {
                environmentType = EnvironmentType.PRODUCTION;
            }

            // Written only once; later startups keep the stored value, including one set by
            // forceChange.
            SERVER_ENVIRONMENT_TYPE.set(environmentType);
        }

        MPRLog.d(TAG, "ServerEnvironmentManager: onAppStartup: SERVER_ENVIRONMENT_TYPE is " + SERVER_ENVIRONMENT_TYPE.get());
    }

    /**
     * Gets the currently selected environment type to be used when getting the url for a server
     * component.
     */
    public EnvironmentType getType() {
        // onAppStartup or forceChange must have stored a value first.
        if (!SERVER_ENVIRONMENT_TYPE.isSet()) {
            throw new IllegalStateException("Can't access server environment type before it was initialized!");
        }

        return SERVER_ENVIRONMENT_TYPE.get();
    }

    /**
     * Initializes and registers any new component URLs.
     */
    public String registerBaseUrl(BaseUrl baseUrl) {
        MPRLog.d(TAG, "registerBaseUrl() called with: options = [" + baseUrl + "]");

        String resultUrl;

        Map<String, String> componentUrls = getComponentUrls();

        String componentName = baseUrl.getComponentName();
        // A stored URL wins over the BaseUrl's URLs, so a component keeps its first URL after the
        // environment changes or the BaseUrl is edited.
        resultUrl = componentUrls.get(componentName);
        if (resultUrl == null) {
            MPRLog.d(TAG, "ServerEnvironmentManager: registerBaseUrl: registered for the first time");
            //first time registering a url, select proper url

            EnvironmentType environmentType = getType();
            resultUrl = baseUrl.getUrlTypes().get(environmentType);

            // The BaseUrl must hold a URL for the current environment; nothing is stored when it
            // does not.
            if (resultUrl == null) {
                throw new IllegalArgumentException("No URL provided for environment type " + environmentType.name());
            }

            // save result URL
            componentUrls.put(componentName, resultUrl);
            // Persisted as one JSON object keyed by component name, e.g. {"name":"url"}.
            setComponentUrls(componentUrls);
        }

        MPRLog.d(TAG, "ServerEnvironmentManager: registerBaseUrl: resultUrl=" + resultUrl);

        return resultUrl;
    }

    /**
     * Forces the manager into the specified environment type for use across all components.
     */
    public void forceChange(EnvironmentType environmentType) {
        MPRLog.d(TAG, "forceChange() called with: type = [" + environmentType + "]");
        // URLs of components that were already registered are not changed.
        SERVER_ENVIRONMENT_TYPE.set(environmentType);
    }

    /**
     * Forces the URL for the specified component.
     */
    public void forceUrlForComponent(String component, String url) {
        MPRLog.d(TAG, "forceUrlForComponent() called with: component = [" + component + "], url = [" + url + "]");
        Map<String, String> componentUrls = getComponentUrls();
        // Replaces any stored URL for the component; registerBaseUrl then returns this URL
        // whatever the environment.
        componentUrls.put(component, url);
        setComponentUrls(componentUrls);
    }

    private Map<String, String> getComponentUrls() {
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String,String>>(){}.getType();
        // The "{}" default makes the first read an empty map rather than null; each read gives a
        // new HashMap the caller may modify before saving.
        return gson.fromJson(COMPONENT_URLS.get(), type);
    }

    private void setComponentUrls(Map<String, String> componentUrls) {
        MPRLog.d(TAG, "setComponentUrls() called with: componentUrls = [" + componentUrls + "]");
        Gson gson = new Gson();
        COMPONENT_URLS.set(gson.toJson(componentUrls));
    }

    private ServerEnvironmentManager() {
        // The STAGING default only affects get; isSet stays false until a value is written.
        SERVER_ENVIRONMENT_TYPE = rxPrefs.getEnum("server_environment", EnvironmentType.STAGING, EnvironmentType.class);
        COMPONENT_URLS = rxPrefs.getString("component_urls", "{}");
    }

    private static volatile ServerEnvironmentManager sInstance;

    /**
     * Creates the single manager lazily on first use.
     */
    public static ServerEnvironmentManager instance() {
        if (sInstance == null) {
            synchronized (ServerEnvironmentManager.class) {
                if (sInstance == null) {
                    sInstance = new ServerEnvironmentManager();
                }
            }
        }

        return sInstance;
    }
}
