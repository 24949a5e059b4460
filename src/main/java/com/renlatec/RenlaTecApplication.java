package com.renlatec;

import android.app.Application;

/**
 * The app's start-up: each part's services are set up here, in the order that they depend on each other.
 */
public class RenlaTecApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // [common] context, locale, debug level, server environment, RestClient, log writer, lifecycle helper,
        // crash reporting, configuration, analytics

        // [subscription] subscription setup and the paywall, redeem-code and user-details factories

        // [security] security centre
        // The in-app lock follows the foreground, device-lock and activity events; the config
        // registers the status rows; the logbook takes its photos on lock attempts.
        com.renlatec.securitycenter.managers.InternalLockScreenManager.instance().init();
        com.renlatec.securitycenter.managers.SecurityCenterConfig.instance();
        com.renlatec.logbook.managers.LogbookCaptureManager.instance();
        if (com.renlatec.common.util.DebugLevelManager.instance().isDebugBuild()) {
            com.renlatec.securitycenter.debug.SecutiryCenterDebugOptions.INSTANCE.setup();
        }

        // [vault]

        // [mypermissions]

        // [vpn]

        // [browser]

        // [shell] toolbar menu listener, versions
    }
}
