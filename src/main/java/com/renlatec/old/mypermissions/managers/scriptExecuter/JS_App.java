package com.renlatec.old.mypermissions.managers.scriptExecuter;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

import java.io.File;
import java.util.HashMap;

@SuppressWarnings("unused")
public final class JS_App {
    private String serviceKey;
    private String userId;
    private String appId;
    private String name;
    /**
     * Starts at -1, and both PackageInfo constructors overwrite it with a value of at least 0.
     */
    private int version = -1;
    private String iconUrl;
    private float rating;
    private String description;
    private String storeCategory;
    /**
     * Stays -1 until setNormalizedRiskLevel is called.
     */
    private float mpNormalizedRiskLevel = -1;
    private DB_App.AlternativeApp[] alternatives = new DB_App.AlternativeApp[0];
    private boolean isSystemApp;
    /**
     * Null unless the PackageManager constructor ran, which stores a map with the single key
     * "scanned".
     */
    private HashMap<String, String[]> permissions = null;
    private String[] newPermissions = new String[0];
    private long apkFileSize;
    private boolean enabled;

    public JS_App() {
    }

    public JS_App(PackageInfo packageInfo){
        // The bitmask test is true only when the FLAG_SYSTEM bit is set in the application flags.
        this.isSystemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
        this.appId = packageInfo.packageName;
        // A negative versionCode is clamped, so -5 becomes 0.
        this.version = packageInfo.versionCode >= 0 ? packageInfo.versionCode : 0;
        // File.length returns 0 when the APK path does not exist or cannot be read.
        this.apkFileSize = new File(packageInfo.applicationInfo.publicSourceDir).length();
    }

    public JS_App(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException {
        // The this(...) call must come first, so the package info is fetched again on the next
        // line for local use.
        this(pm.getPackageInfo(packageName,PackageManager.GET_META_DATA));
        PackageInfo packageInfo = pm.getPackageInfo(packageName,PackageManager.GET_META_DATA);
        String loadedName;
        try{
            loadedName = packageInfo.applicationInfo.loadLabel(pm).toString();
            // A label equal to the package name means the app has no label of its own, so the
            // first differing activity label is tried instead.
            if (loadedName.equals(packageInfo.packageName)){
                loadedName = getAppNameFromActivity(pm, packageName);
            }
        }catch (Exception e){
            e.printStackTrace();
            loadedName = "Unknown";
        }
        this.name = loadedName;
        this.isSystemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
        // requestedPermissions is filled only when GET_PERMISSIONS is requested, which is why the
        // info is fetched a third time with that flag.
        packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        String[] scannedPermissions = packageInfo.requestedPermissions;
        // The field is null when the app requests no permissions. Replacing it with an empty array
        // keeps the map value non-null.
        if (scannedPermissions==null){
            scannedPermissions= new String[0];
        }
        enabled = packageInfo.applicationInfo.enabled;
        permissions = new HashMap<>();
        permissions.put("scanned", scannedPermissions);
    }

    /**
     * Returns the first activity label that differs from packageName. It falls back to packageName
     * when there are no activities or every label equals the package name.
     */
    private String getAppNameFromActivity(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        ActivityInfo[] activities = packageInfo.activities;
        if (activities == null){
            return packageName;
        }
        for (ActivityInfo activity: activities){
            String label = activity.loadLabel(pm).toString();
            if (!label.equals(packageName)){
                return label;
            }
        }
        return packageName;
    }

    @NonNull
    @Override
    public String toString() {
        return "[" + name + ", " + appId + "]";
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public String getIconUrl() {
        if("android".equals(serviceKey)){
            return ("android://"+appId);
        }else{
            return iconUrl;
        }

    }

    public float getRating() {
        return rating;
    }

    public String getDescription() {
        return description;
    }

    public String getStoreCategory() {
        return storeCategory;
    }

    public DB_App.AlternativeApp[] getAlternatives() {
        return alternatives;
    }

    /**
     * Returns the stored map itself, so a caller's changes affect this object.
     */
    public HashMap<String, String[]> getPermissions() {
        return permissions;
    }

    public String[] getNewPermissions() {
        return newPermissions;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public float getNormalizedRiskLevel() {
        return mpNormalizedRiskLevel;
    }

    /**
     * Takes a boxed Float, so passing null throws NullPointerException when it is unboxed.
     */
    public void setNormalizedRiskLevel(Float normalizedRiskLevel) {
        this.mpNormalizedRiskLevel = normalizedRiskLevel;
    }

    public long getApkFileSize() {
        return apkFileSize;
    }

    /**
     * Delegates to each alternative in turn. With the default empty array nothing happens, and a
     * null array returns early.
     */
    public void fixIconUrlBug(){
        if(alternatives==null){
            return;
        }
        for (DB_App.AlternativeApp alternative : alternatives) {
            alternative.fixIconUrlBug();
        }
    }
}
