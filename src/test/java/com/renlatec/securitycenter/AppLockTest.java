package com.renlatec.securitycenter;

import static com.renlatec.securitycenter.SecurityTestSupport.setLock;
import static com.renlatec.securitycenter.SecurityTestSupport.typePin;
import static com.renlatec.securitycenter.SecurityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

import com.renlatec.myapplock.model.Profile;
import com.renlatec.myapplock.model.ProfilesManager;
import com.renlatec.myapplock.preferences.ApplockPrefs;
import com.renlatec.myapplock.system.MyAccessibilityService;
import com.renlatec.securitycenter.views.activities.ExternalAppLockScreenActivity;
import com.renlatec.securitycenter.views.activities.LockScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** The accessibility service locking a chosen app, and the profile rules the profiles screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        SecurityTestSupport.freshStart();
        mApp = RuntimeEnvironment.getApplication();
    }

    private static AccessibilityEvent windowOf(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        return event;
    }

    @Test
    public void accessibilityServiceLocksTheActiveProfilesAppsUntilUnlocked() throws Exception {
        setLock("123456", 1);
        SecurityTestSupport.profile("Work", true, "com.example.bank");
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        // The system connects the service once the user turned it on.
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);

        service.onAccessibilityEvent(windowOf("com.example.chat"));
        assertNull(shadowOf(mApp).getNextStartedActivity());

        service.onAccessibilityEvent(windowOf("com.example.bank"));
        Intent lockIntent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ExternalAppLockScreenActivity.class.getName(), lockIntent.getComponent().getClassName());
        assertEquals("com.example.bank", lockIntent.getStringExtra(LockScreenActivity.EXTRA_LOCKED_PACKAGE));

        ExternalAppLockScreenActivity lock = Robolectric.buildActivity(ExternalAppLockScreenActivity.class, lockIntent).setup().get();
        typePin(lock.getWindow().getDecorView(), "123456");
        waitFor(lock::isFinishing);

        // Unlocked: the app opens again without a lock, until the profile's lock comes back.
        service.onAccessibilityEvent(windowOf("com.example.bank"));
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void legacyProfilesAreMovedOnce() {
        // The legacy app lock kept its profiles in the default preferences.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString("all_profiles", "[{\"profileName\":\"Old\",\"isProfileActive\":true,"
                        + "\"lockedAppsInProfile\":[{\"appPackageName\":\"com.example.bank\",\"appName\":\"Bank\",\"isLocked\":true}]}]")
                .commit();

        ApplockPrefs.instance();

        Profile moved = ProfilesManager.instance().getActiveProfile();
        assertEquals("Old", moved.getProfileName());
        assertEquals("com.example.bank", moved.getLockedPackages()[0]);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mApp).contains("all_profiles"));
        assertTrue(ProfilesManager.instance().getAllProfiles().size() == 1);
    }
}
