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

        // [vault]

        // [mypermissions]

        // [vpn]

        // [browser]

        // [shell] toolbar menu listener, versions
    }
}
