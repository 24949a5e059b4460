package com.renlatec.securitycenter;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andrognito.pinlockview.PinLockView;
import com.renlatec.myapplock.model.ProfilesManager;
import com.renlatec.myapplock.model.Profile;
import com.renlatec.securitycenter.managers.CryptoManager;
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;
import com.renlatec.securitycenter.views.views.PatternLockView;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared steps of the security centre's tests. */
final class SecurityTestSupport {

    /** Security centre singletons that hold the previous test's preferences or package manager. */
    private static final String[] SINGLETONS = {
            "com.renlatec.securitycenter.preferences.SecurityCenterPrefs",
            "com.renlatec.securitycenter.managers.CryptoManager",
            "com.renlatec.securitycenter.managers.BriefExitManager",
            "com.renlatec.securitycenter.managers.BiometricLockTypeManager",
            "com.renlatec.securitycenter.managers.RecoveryEmailVerificationManager",
            "com.renlatec.securitycenter.managers.ExternalLockScreenManager",
            "com.renlatec.securitycenter.managers.SecurityCenterConfig",
            "com.renlatec.securitycenter.managers.LockScreenEvents",
            "com.renlatec.securitycenter.system.PackageManagerHelper",
            "com.renlatec.securitycenter.network.SecurityCenterNetworkService",
            "com.renlatec.myapplock.preferences.ApplockPrefs",
            "com.renlatec.myapplock.model.ProfilesManager",
            "com.renlatec.myapplock.system.AccessibilityServiceHelper",
            "com.renlatec.logbook.preferences.LogbookPrefs",
            "com.renlatec.logbook.managers.LogbookEntriesManager",
            "com.renlatec.logbook.managers.LogbookCaptureManager",
            "com.renlatec.old.managers.SecurityCenterPreferenceManager",
    };

    static BackendServer server;

    private SecurityTestSupport() {
    }

    /** A saved app lock profile. */
    static Profile profile(String name, boolean active, String... packages) {
        Profile profile = new Profile();
        profile.setProfileName(name);
        profile.setActive(active);
        profile.setLockedPackages(packages);
        ProfilesManager.instance().addNewProfile(profile);
        ProfilesManager.instance().saveAllProfiles();
        return profile;
    }

    /**
     * The JVM keeps static singletons from one test to the next while each test gets a new
     * Application: drop the security centre's singletons, run its start-up again and point the app at
     * the loopback server.
     */
    static void freshStart() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType().getName().equals(name.replace("SecurityCenterNetworkService", "SecurityCenterNetworkService$NetworkInterface"))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        com.renlatec.securitycenter.managers.SecurityCenterConfig.instance();
        com.renlatec.logbook.managers.LogbookCaptureManager.instance();
        server = BackendServer.start();
        server.pointAppAtServer();
    }

    /** A lock as onboarding leaves it: the lock string, its type and a vault key. */
    static void setLock(String lockString, int lockType) {
        CryptoManager.instance().createNewP(lockString);
        SecurityCenterPrefs.instance().LEGACY_SELECTED_LOCK_TYPE.set(lockType);
    }

    /** A registered user with a lock, as onboarding leaves them. */
    static void registerWithLock(String lockString, int lockType) {
        new com.renlatec.securitycenter.network.repositories.RegisterUserRepository().doRequest().subscribe();
        waitFor(() -> !SecurityCenterPrefs.instance().LEGACY_REGISTERED_USER_ID.get().isEmpty());
        setLock(lockString, lockType);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** Taps the digits on the first PIN pad under root. */
    static void typePin(View root, String pin) {
        PinLockView pad = find(root, PinLockView.class);
        for (char digit : pin.toCharArray()) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                View key = pad.getChildAt(i);
                if (((TextView) key).getText().toString().equals(String.valueOf(digit))) {
                    key.performClick();
                    break;
                }
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Draws a pattern through the dots (0..8, row by row) of the first pattern view under root. */
    static void drawPattern(View root, int... dots) {
        PatternLockView view = find(root, PatternLockView.class);
        view.layout(0, 0, 300, 300);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = 50 + 100 * (dots[i] % 3);
            float y = 50 + 100 * (dots[i] / 3);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
            if (i == dots.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the middle of a laid-out view through its window, as a finger does: a view 0 px wide is missed. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the first view under root whose text is the given text. */
    static void clickText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
            ShadowLooper.idleMainLooper();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
