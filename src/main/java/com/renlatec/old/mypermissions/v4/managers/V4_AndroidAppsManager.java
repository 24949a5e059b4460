/*
 * Wraps PackageManager lookups and a cached list of installed apps kept in
 * V4_PreferencesManager.installedAndroidPackages. The list methods share a read-modify-write
 * pattern: getAllAppsAsList copies the stored array into a mutable list, a change is applied, and
 * setAppList writes the list back. The public mutators are synchronized on this manager, so two
 * updates made through it cannot interleave. getAllAppIdsNew rebuilds the cache from the system
 * when it is empty. Per-app lookups for icons, APK metadata, size and file streams return null or
 * -1 when the package is not found.
 */
package com.renlatec.old.mypermissions.v4.managers;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;

import com.renlatec.common.mypermissions.core.exceptions.MustNeverHappenException;
import com.renlatec.common.mypermissions.core.interfaces.ActivityLifecycleListenerImpl;
import com.renlatec.common.mypermissions.core.interfaces.Function;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.JS_ApkMetadata;
import com.renlatec.old.mypermissions.managers.scriptExecuter.JS_App;
import com.renlatec.old.mypermissions.ui.ActivityStackAction;
import com.renlatec.old.mypermissions.ui.BaseActivity;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class V4_AndroidAppsManager extends BaseManager
{
    @Override
    protected void init()
    {
    }

    /**
     * Returns null if appId is unknown to the package manager.
     */
    public Drawable getIcon(String appId)
    {
        PackageManager packageManager = getPackageManager();
        try
        {
            ApplicationInfo packageEntry = packageManager.getPackageInfo(appId, 0).applicationInfo;
            return packageEntry.loadIcon(getPackageManager());
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public void uninstallApp(String appId, final Processor<Void> uninstalledCompleted)
    {
        Uri packageUri = Uri.parse("package:" + appId);
        final Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
        // NEW_TASK combined with CLEAR_TASK starts the uninstall screen in a fresh task and clears
        // any existing task for it.
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The intent is started inside an ActivityStackAction, which receives the BaseActivity to
        // start it from.
        miniCy.postActivityAction(new ActivityStackAction()
        {
            // The listener below shares this flag. It stays false until the hosting activity
            // pauses, which happens when the uninstall screen covers it.
            boolean revokeStarted;

            @Override
            public void execute(final BaseActivity activity)
            {
                activity.startActivity(uninstallIntent);

                logDebug("Adding Static Lifecycle Listener for revoke Android app");
                // The listener is registered per activity class, not per instance. It reports
                // completion on the first resume after a pause, whichever way the uninstall screen
                // was left, and passes null to the callback.
                BaseActivity.addStaticLifeCycleListener(activity.getClass(), new ActivityLifecycleListenerImpl()
                {
                    @Override
                    public void onPause()
                    {
                        logDebug("Static Lifecycle Listener: onPause");
                        revokeStarted = true;
                    }

                    @Override
                    public void onResume()
                    {
                        logDebug("Static Lifecycle Listener: onResume");
                        if (revokeStarted)
                        {
                            uninstalledCompleted.process(null);
                        }

                        logDebug("Removing Static Lifecycle Listener for revoke Android app");
                        // Removal happens on every onResume, including one that comes before any
                        // pause, so the callback runs at most once.
                        BaseActivity.removeStaticLifeCycleListener(activity.getClass(), this);
                    }
                });
            }
        });
    }

    private ArrayList<JS_App> getAllAppsAsList()
    {
        V4_PreferencesManager preferencesManager = getManager(V4_PreferencesManager.class);
        JS_App[] apps = preferencesManager.installedAndroidPackages.get();

        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to let add
        // and remove work.
        List<JS_App> appsList = Arrays.asList(apps);
        return new ArrayList<>(appsList);
    }

    private void setAppList(ArrayList<JS_App> list)
    {
        V4_PreferencesManager preferencesManager = getManager(V4_PreferencesManager.class);
        preferencesManager.installedAndroidPackages.set(Tools.toArray(list, JS_App.class));
    }

    public final synchronized void addAppToList(String appId)
    {
        ArrayList<JS_App> appsList = getAllAppsAsList();

        try
        {
            // If the package is not found, the list is written back unchanged. No duplicate check
            // is made, so adding an id that is already present stores it twice.
            PackageInfo packageEntry = getPackageManager().getPackageInfo(appId, 0);
            appsList.add(new JS_App(packageEntry));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        setAppList(appsList);
    }

    public final synchronized void removeAppFromList(String appId)
    {
        ArrayList<JS_App> appsList = getAllAppsAsList();

        // The loop walks from the end so that removals do not skip elements. Every entry with the
        // id is removed; for example, two stored copies of one id both go.
        for (int i = appsList.size() - 1; i >= 0; i--)
        {
            JS_App app = appsList.get(i);
            if (app.getAppId().equals(appId))
            {
                appsList.remove(app);
            }
        }

        setAppList(appsList);
    }

    public final synchronized void updateAppOnList(String appId)
    {
        // Both calls synchronize on the same manager, which Java allows re-entrantly, so other
        // callers see the pair as one step. If the app is no longer installed, it ends up removed
        // and not re-added.
        removeAppFromList(appId);
        addAppToList(appId);
    }

    public final synchronized void updateInstalledAppsLists()
    {
        // Replaces the whole cached list with the current system list, including system apps.
        // Filtering by type happens later in getAllAppIdsNew.
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);

        ArrayList<JS_App> appsList = new ArrayList<>();

        for (PackageInfo packageEntry : packages)
        {
            appsList.add(new JS_App(packageEntry));
        }

        setAppList(appsList);
    }

    public final synchronized JS_App[] getAllAppIdsNew(final boolean includeSystemApps)
    {
        V4_PreferencesManager preferencesManager = getManager(V4_PreferencesManager.class);
        JS_App[] appslist = preferencesManager.installedAndroidPackages.get();

        // An empty stored list is filled from the package manager first.
        if (appslist.length == 0) {
            updateInstalledAppsLists();
            appslist = preferencesManager.installedAndroidPackages.get();
        }

        return Tools.filter(JS_App.class, new Function<JS_App, Boolean>()
        {
            @Override
            public Boolean map(JS_App app)
            {
                // Every app is kept when includeSystemApps is true; otherwise only apps whose
                // isSystemApp is false are kept.
                return includeSystemApps || !app.isSystemApp();
            }
        }, appslist);
    }

    public final boolean isAppInstalled(String appId)
    {
        try
        {
            getPackageManager().getPackageInfo(appId, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public JS_ApkMetadata getApkMetadata(String appId)
    {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager packageManager = getPackageManager();
        PackageInfo packageEntry;

        try
        {
            packageEntry = packageManager.getPackageInfo(appId, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            sendException("package not found for appID:" + appId, e, false);
            return null;
        }
        long updatedOnDevicesAt = packageEntry.lastUpdateTime;
        try
        {
            String installedBy = packageManager.getInstallerPackageName(appId);
            String appVersion = packageEntry.versionName;
            // Any exception from hashing or the size lookup is reported and returns null, so the
            // whole metadata is dropped, not just the checksum.
            String checksum = calculateApkContentsChecksum(packageEntry.applicationInfo.publicSourceDir);
            long fileSize = getPackageFileSize(appId);

            return new JS_ApkMetadata(installedBy, appVersion, checksum, fileSize, updatedOnDevicesAt);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sendException("Checksum is null", e, false);
            return null;
        }
    }

    /**
     * Streams the APK in 8 KB chunks through a DigestInputStream, so the MD5 is updated as bytes
     * are read without holding the file in memory. The 16-byte digest becomes a 24-character
     * Base64 string with no line break.
     */
    private String calculateApkContentsChecksum(String apkPath) throws Exception
    {
        FileInputStream fileInputStream = new FileInputStream(apkPath);
        MessageDigest messagedigest = MessageDigest.getInstance("MD5");
        DigestInputStream digestInputStream = new DigestInputStream(fileInputStream, messagedigest);

        try
        {
            byte[] buf = new byte[8192];
            while (digestInputStream.read(buf) != -1)
            {
                ;
            }

            byte[] apkContentsDigest = digestInputStream.getMessageDigest()
                                                        .digest();

            String encodedDigest = Base64.encodeToString(apkContentsDigest, Base64.NO_WRAP);
            return encodedDigest;
        }
        finally
        {
            // Closing the digest stream also closes the wrapped FileInputStream.
            digestInputStream.close();
        }
    }

    public long getPackageFileSize(String appId)
    {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageEntry;

        try
        {
            packageEntry = packageManager.getPackageInfo(appId, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return -1;
        }
        // File.length returns 0, not -1, when the path does not exist, so -1 means only that the
        // package is unknown.
        return new File(packageEntry.applicationInfo.publicSourceDir).length();
    }

    /**
     * The caller owns the returned stream and must close it. Null means either an unknown package
     * or an APK file that could not be opened.
     */
    public InputStream getPackageFileStream(String appId)
    {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager packageManager = getPackageManager();
        PackageInfo packageEntry;

        try
        {
            packageEntry = packageManager.getPackageInfo(appId, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }

        try
        {
            return new BufferedInputStream(new FileInputStream(packageEntry.applicationInfo.publicSourceDir));
        }
        catch (FileNotFoundException e)
        {
            return null;
        }
    }

    public boolean doesAppExistsInSystem(DB_App app)
    {
        PackageManager packageManager = getPackageManager();

        // A null app counts as not installed, so callers need no null check of their own.
        if (app == null)
        {
            return false;
        }

        String appId = app.getAppId();

        try
        {
            //this exception is thrown when the app is not installed
            packageManager.getPackageInfo(appId, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            //app not installed
            return false;
        }

        //the app is installed and detected by API
        return true;
    }
}
