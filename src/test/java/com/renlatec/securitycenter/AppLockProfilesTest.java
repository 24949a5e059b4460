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
import com.renlatec.myapplock.viewmodels.ApplockProfilesViewModel;
import com.renlatec.securitycenter.views.activities.ExternalAppLockScreenActivity;
import com.renlatec.securitycenter.views.activities.LockScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** Choosing the apps of a new profile, and the profiles screen with its plan limit. */
@RunWith(RobolectricTestRunner.class)
public class AppLockProfilesTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        SecurityTestSupport.freshStart();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** A launchable app on the device. */
    private void install(String packageName, String label) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(mApp.getPackageManager()).installPackage(info);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.activityInfo = new android.content.pm.ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(launcher, resolve);
    }

    @Test
    public void newProfileLocksTheChosenAppAndTheProfilesScreenListsIt() throws Exception {
        install("com.example.bank", "Bank");
        install("com.example.chat", "Chat");
        ApplockPrefs.instance().WELCOME_CARD_SHOWN.set(true);

        // Choose the apps of a new profile.
        com.renlatec.myapplock.views.activities.ApplockSelectAppsActivity select =
                Robolectric.buildActivity(com.renlatec.myapplock.views.activities.ApplockSelectAppsActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView apps = select.findViewById(R.id.rv_apps_list);
        waitFor(() -> apps.getAdapter().getItemCount() >= 2);
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 3000);
        android.view.View bankRow = null;
        for (int i = 0; i < apps.getChildCount(); i++) {
            android.widget.TextView name = apps.getChildAt(i).findViewById(R.id.tv_app_name);
            if (name != null && name.getText().toString().equals("Bank")) {
                bankRow = apps.getChildAt(i);
            }
        }
        bankRow.findViewById(R.id.switch_lock).performClick();
        waitFor(() -> true);
        select.findViewById(R.id.btnApply).performClick();
        // The first profile: "Continue" on the accessibility prompt opens the settings, then the tutorial over them.
        waitFor(() -> select.getSupportFragmentManager().findFragmentByTag("ASK_ACCESSIBILITY_TAG") != null);
        select.onDialogResult("ASK_ACCESSIBILITY_TAG", 0, null);
        assertEquals(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(select).getNextStartedActivity().getAction());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        com.renlatec.common.ui.dialogs.RenlaTecDialogActivity tutorial = Robolectric.buildActivity(
                com.renlatec.common.ui.dialogs.RenlaTecDialogActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        waitFor(() -> tutorial.getSupportFragmentManager().findFragmentByTag("") != null);
        // The user turns the service on; it connects and the screen says so.
        android.provider.Settings.Secure.putString(mApp.getContentResolver(),
                android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new android.content.ComponentName(mApp, MyAccessibilityService.class).flattenToString());
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(Robolectric.setupService(MyAccessibilityService.class));
        waitFor(() -> select.getSupportFragmentManager().findFragmentByTag("ACCESSIBILITY_GRANTED_TAG") != null);
        assertEquals(select.getComponentName(), shadowOf(select).getNextStartedActivity().getComponent());
        select.onDialogResult("ACCESSIBILITY_GRANTED_TAG", 0, null);
        waitFor(() -> select.getSupportFragmentManager().findFragmentByTag("ASK_PROFILE_NAME_TAG") != null);
        android.os.Bundle name = new android.os.Bundle();
        name.putString("EXTRA_TEXT_INPUT_RESULT", "Banking");
        select.onDialogResult("ASK_PROFILE_NAME_TAG", 0, name);
        waitFor(select::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(select).getResultCode());

        Profile saved = ProfilesManager.instance().getAllProfiles().get(0);
        assertEquals("Banking", saved.getProfileName());
        assertEquals(1, saved.getLockedPackages().length);
        assertEquals("com.example.bank", saved.getLockedPackages()[0]);

        // The profiles screen lists it.
        com.renlatec.myapplock.views.activities.ApplockProfilesActivity profiles =
                Robolectric.buildActivity(com.renlatec.myapplock.views.activities.ApplockProfilesActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = profiles.findViewById(R.id.rv_profiles_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The free plan holds one profile: adding a second one shows the plan limit, not the app list.
        profiles.findViewById(R.id.btnAddProfile).performClick();
        waitFor(() -> true);
        assertNull(shadowOf(profiles).getNextStartedActivity());
        assertEquals(android.view.View.VISIBLE, profiles.findViewById(R.id.ic_premium_icon).getVisibility());

        // A tap on the profile's switch activates it.
        SecurityTestSupport.tap(list.getChildAt(0).findViewById(R.id.switch_active));
        waitFor(() -> ProfilesManager.instance().getAllProfiles().get(0).isActive());
    }

    @Test
    public void deactivatedProfileStaysOffAfterARestart() throws Exception {
        SecurityTestSupport.profile("Work", true, "com.example.bank");
        ApplockProfilesViewModel viewModel = new ApplockProfilesViewModel();
        viewModel.onActiveChanged(0, false, false);
        viewModel.onProfileDeactivated();

        SecurityTestSupport.freshStart();

        assertNull(ProfilesManager.instance().getActiveProfile());
    }

}
