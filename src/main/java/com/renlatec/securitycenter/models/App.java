package com.renlatec.securitycenter.models;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An installed app as the app lock lists it: package, label, icon and its locked state.
 */
public class App {

    private String mAppPackage;
    private String mAppName;
    private Drawable mAppIcon;
    private boolean mLocked;
    private boolean mWasLockedInCurrentSession;

    private static final Comparator<App> BY_NAME = (a, b) -> {
        String first = a.getAppName() == null ? "" : a.getAppName();
        String second = b.getAppName() == null ? "" : b.getAppName();
        return first.compareToIgnoreCase(second);
    };

    public String getAppPackage() {
        return mAppPackage;
    }

    public void setAppPackage(String appPackage) {
        mAppPackage = appPackage;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        mAppIcon = appIcon;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    public boolean wasLockedInCurrentSession() {
        return mWasLockedInCurrentSession;
    }

    public void setWasLockedInCurrentSession(boolean wasLockedInCurrentSession) {
        mWasLockedInCurrentSession = wasLockedInCurrentSession;
    }

    /** Sorts by app name, ignoring case. */
    public static void sortApps(List<App> apps) {
        Collections.sort(apps, BY_NAME);
    }

    /** Apps that were locked when editing started come first (the list headers rely on it), each group by name. */
    public static void sortAppsForEditing(List<App> apps) {
        Collections.sort(apps, (a, b) -> {
            if (a.wasLockedInCurrentSession() != b.wasLockedInCurrentSession()) {
                return a.wasLockedInCurrentSession() ? -1 : 1;
            }
            return BY_NAME.compare(a, b);
        });
    }

    @Override
    public String toString() {
        return "App{" + mAppPackage + ", locked=" + mLocked + "}";
    }
}
