/*
 * Lists the server environments, each with a display label and a base URL, and works out which URL
 * is used. getBaseUrl returns the stored custom URL for Custom. For every other constant it asks
 * ServerEnvironmentManager for a URL forced for this engine's component and falls back to the
 * constant's own URL.
 */
package com.renlatec.old.mypermissions.consts;

import com.renlatec.common.network.BaseUrl;
import com.renlatec.common.network.ServerEnvironmentManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;
import com.renlatec.old.mypermissions.ui.MiniCyImpl;

public enum Environments implements MiniCyImpl.Environment {
    Production("Production elb", "https://b.appservice.example")
    , Staging1("Staging-1", "http://a.stg.appservice.example")
    , Staging2("Staging-2", "https://a.stg.appservice.example")
    , Staging3("Staging-3", "http://api.stg.appservice.example")
    , Staging4("Staging-4", "http://api.staging.appservice.example")
    , NoServer("NoServer", "http://10.0.1.0:8888")
    , Production2("Production 2", "https://a2.appservice.example")
    , Production3("Production 3", "https://a2-ums.appservice.example")
    , Production4("Production 4", "https://a-new.appservice.example")
    , Custom("Custom", "https://");

    private final String label;
    private final String baseUrl;

    Environments(String label, String baseUrl){
        this.label = label;
        this.baseUrl = baseUrl;
    }

    @Override
    public final String getBaseUrl(){
        if(this == Environments.Custom) {
            // Custom bypasses forcedUrl, so a forced component URL does not apply here and no
            // trailing slash is removed.
            return BaseApplicationHelper.getInstance().getManager(V4_PreferencesManager.class).customDebugEnvironment.get();
        }

        return forcedUrl(ServerComponent, this.baseUrl);
    }

    /**
     * The engine's component name in ServerEnvironmentManager: a URL forced for it there (for
     * example a local server) replaces the environment's own.
     */
    public static final String ServerComponent = "mypermissions";

    /**
     * The URL that ServerEnvironmentManager holds for the component, without a trailing slash, or
     * the fallback when it holds none.
     */
    public static String forcedUrl(String component, String fallback) {
        String url;
        try {
            // Any RuntimeException from the lookup counts as no forced URL and returns the
            // fallback unchanged.
            url = ServerEnvironmentManager.instance().registerBaseUrl(new BaseUrl(component));
        } catch (RuntimeException notForced) {
            return fallback;
        }
        // Only one trailing slash is removed: a forced URL ending in "/api/" comes back ending in
        // "/api", and one ending in "//" keeps one slash.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    @Override
    public final String getPrettyName(){
        return this.label;
    }
}
