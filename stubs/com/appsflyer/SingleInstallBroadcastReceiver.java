// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk, not served by the registry).
// Takes the install referrer handed on by the app and keeps it for the conversion data.
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SingleInstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent != null ? intent.getStringExtra("referrer") : null;
        if (referrer != null) {
            synchronized (AppsFlyerLib.getInstance()) {
                AppsFlyerLib.getInstance().mInstallReferrer = referrer;
            }
        }
    }
}
