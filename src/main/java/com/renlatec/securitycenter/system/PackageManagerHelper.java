package com.renlatec.securitycenter.system;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.models.App;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Fetches installed applications together with their name and icon.
 */
public class PackageManagerHelper {
    private static final String TAG = "PackageManagerHelper";

    private static PackageManagerHelper sInstance;

    // Cache of packages that have been loaded for faster subsequent access
    private Map<String, App> mAppsCache = new HashMap<>();

    // The OS Package Manager
    private PackageManager mPackageManager;

    /**
     * Get all the installed and available applications
     *
     * @return Returns a List of {@link App} containing the package name
     * of the application, the label and a Drawable of the icon used
     * for such application.
     */
    public List<App> getInstalledApps() {
        MPRLog.d(TAG, "getInstalledApps() called");

        // Look for all the packages that support launcher intent
        List<App> apps = new ArrayList<>();

        // Flags 0 request no optional PackageInfo data; only packageName and applicationInfo are
        // read below.
        for (PackageInfo p : mPackageManager.getInstalledPackages(0)) {
            // Keeps only packages with a launcher entry and leaves out this app itself. Each check
            // is a PackageManager call per package.
            if (canBeLaunched(p) && !isSelfPackage(p)) {

                // Also fills mAppsCache, so a later loadAppsFromPackageNames call for these
                // packages can skip PackageManager.
                apps.add(appFromPackageInfo(p));
            }
        }

        // Sort app list
        App.sortApps(apps);

        return apps;
    }

    public Single<List<App>> getInstalledAppsSingle() {

        // Nothing runs until subscription. The work happens on whatever scheduler the subscriber
        // picks, and exceptions reach onError.
        return Single.fromCallable(new Callable<List<App>>() {
            @Override
            public List<App> call() throws Exception {

                return getInstalledApps();
            }

        });
    }

    // Load list of application from the given package names
    // forceLoad skips the cache lookup.
    public List<App> loadAppsFromPackageNames(String[] packageNames, boolean forceLoad) {
        // Every input name yields exactly one entry: cached, freshly loaded, or a placeholder.
        // Duplicate names give duplicate entries, and an empty array gives an empty list.
        List<App> apps = new ArrayList<>();
        // Retrieve from the PackageManager all the needed application information
        for (String packageName : packageNames) {

            // With forceLoad the package is re-queried and the cached entry is overwritten by
            // appFromPackageInfo.
            if (!forceLoad && mAppsCache.containsKey(packageName)) {
                // The app has already been cached, let's get the cached one and
                // save us a lot of time
                apps.add(getCachedApp(packageName));
            } else {

                PackageInfo packageInfo = null;
                try {
                    packageInfo = mPackageManager.getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    MPRLog.d(TAG, "PackageManagerHelper: cacheAppsFromPackageNames: package not found: " + packageName);
                    // Placeholders are never cached, so a missing package is looked up again on
                    // every call.
                    apps.add(appFromUnknownPackage(packageName));
                }

                if (packageInfo != null) {
                    // App has been found, let's save it
                    apps.add(appFromPackageInfo(packageInfo));
                }
            }
        }

        // Sort app list
        App.sortApps(apps);

        // Sorted by App.sortApps, so the order need not match packageNames.
        return apps;
    }

    public Single<List<App>> loadAppsFromPackageNamesSingle(final String[] packageNames, final boolean forceLoad) {

        // Deferred like getInstalledAppsSingle. The array is read at subscription time, not when
        // this method is called.
        return Single.fromCallable(new Callable<List<App>>() {
            @Override
            public List<App> call() throws Exception {

                return loadAppsFromPackageNames(packageNames, forceLoad);
            }

        });
    }

    /**
     * @return Returns the current package name
     */
    public String getSelfPackage() {
        return AppContext.get().getPackageName();
    }

    /**
     * Returns null for a package not yet loaded through appFromPackageInfo.
     */
    public App getCachedApp(String packageName) {
        return mAppsCache.get(packageName);
    }

    /**
     * Builds an application from the given package info and saves it
     * in mAppsCache
     *
     * @param packageInfo The packageInfo from mPackageManager.getInstalledPackages
     * @return Returns the App object that contains all the information
     * necessary to show an app in a grid
     */
    private App appFromPackageInfo(PackageInfo packageInfo) {
        // Each call replaces any cached App for the same package.
        App app = new App();

        // App package
        app.setAppPackage(packageInfo.packageName);

        // App name
        String appName = mPackageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
        if (appName == null) {
            app.setAppName(app.getAppPackage());
        }
        app.setAppName(appName);

        // App icon
        app.setAppIcon(mPackageManager.getApplicationIcon(packageInfo.applicationInfo));

        // Cache value for further use
        mAppsCache.put(packageInfo.packageName, app);

        // Return the newly populated application holder
        return app;
    }

    /**
     * Builds a placeholder application for a package that could not be found
     *
     * @return Returns an App object for an unknown package
     */
    private App appFromUnknownPackage(String packageName) {
        // The icon is null, so anything drawing these apps must handle a missing icon.
        App app = new App();

        // App package
        app.setAppPackage(packageName);

        // App name
        app.setAppName(packageName);

        // No icon
        app.setAppIcon(null);

        // Return the newly populated application holder
        return app;
    }

    /**
     * Checks if package is the same as the current package name.
     *
     * @param pInfo The PackageInfo from mPackageManager.getInstalledPackages
     * @return Returns if the package name is the same
     */
    private boolean isSelfPackage(PackageInfo pInfo) {
        return getSelfPackage().equals(pInfo.packageName);
    }

    /**
     * Checks if the package has an associated launch intent
     *
     * @param pInfo The PackageInfo from mPackageManager.getInstalledPackages
     * @return Returns if package has an intent
     */
    private boolean canBeLaunched(PackageInfo pInfo) {
        // A null launch intent means the package has no launcher activity.
        return mPackageManager.getLaunchIntentForPackage(pInfo.packageName) != null;
    }

    synchronized public static PackageManagerHelper instance() {

        if (sInstance == null) {
            sInstance = new PackageManagerHelper();
        }

        return sInstance;
    }

    /**
     * Taken once from the app-wide context and reused for the singleton's lifetime.
     */
    private PackageManagerHelper() {
        mPackageManager = AppContext.get().getPackageManager();
    }

}
