/*
 * Reads details about installed packages through the package manager of the context from
 * AppContext.get(). It covers a meta-data string from this app's manifest, this app's icon, the
 * label of any named package, and a drawable from a named package. The first three methods turn
 * lookup failures into a null return value, logging or printing the error, so callers must check
 * for null.
 */
package com.renlatec.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.renlatec.common.util.log.MPRLog;

public class PackageUtils {

    private static final String TAG = "PackageUtils";

    // get meta data value from Manifest.
    public static String getManifestMetadata(String metadataKey){
        try {
            Context context = AppContext.get();
            ApplicationInfo appInfo = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);

            // metaData is null when the manifest declares no meta-data entries for the
            // application.
            if (appInfo.metaData != null) {
                // Bundle.getString returns null when the key is absent or its value is not a
                // String, so null can also come back on this path.
                return appInfo.metaData.getString(metadataKey);
            } else {
                MPRLog.e(TAG, "PackageUtils: getManifestMetadata: appInfo.metaData=null");
            }
        } catch (Exception e) {
            MPRLog.e(TAG, "PackageUtils: getManifestMetadata: " + e);
        }

        return null;
    }

    public static Drawable getPackageIcon() {
        Drawable icon = null;
        try {
            Context context = AppContext.get();
            String packageName = context.getPackageName();
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package is caught here, leaving icon null; other exceptions
            // propagate.
            e.printStackTrace();
        }
        return icon;
    }

    public static String getAppName(String packageName) {
        final PackageManager packageManager = AppContext.get().getPackageManager();
        ApplicationInfo applicationInfo;
        String appName;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
        }
        catch (PackageManager.NameNotFoundException e) {
            MPRLog.e(TAG, "PackageUtils: getAppName(): ", e);
            // Null signals that the package is not installed; callers see no exception.
            appName = null;
        }
        return appName;
    }

    public static Drawable getPackageIcon(String packageName, int iconDensity) {
        // iconDensity is passed as the resource-id argument of getDrawable, with no application
        // info, so the package manager loads the package's info itself.
        return AppContext.get().getPackageManager().getDrawable(packageName, iconDensity, null);
    }


}
