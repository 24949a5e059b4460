package com.renlatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.R;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.network.EnvironmentType;
import com.renlatec.common.network.ServerEnvironmentManager;
import com.renlatec.common.ui.views.RenlaTecWebviewActivity;
import com.aldefen.core.views.activities.changeLocation.VpnChangeLocationActivity;
import com.aldefen.core.views.activities.hideLocation.VpnHideLocationActivity;
import com.aldefen.core.views.activities.secureLocation.VpnSecureLocationActivity;
import com.garlavo.views.activities.MyBrowserMainActivity;
import com.renlatec.myapplock.views.activities.ApplockProfilesActivity;
import com.renlatec.mypermissions.views.activities.MyPermissionsMainAppListActivity;
import com.renlatec.myvault.views.activities.Contacts.ContactsMainActivity;
import com.renlatec.myvault.views.activities.Files.FilesMainActivity;
import com.renlatec.myvault.views.activities.Notes.NotesMainActivity;
import com.renlatec.myvault.views.activities.Passwords.PasswordsMainActivity;
import com.renlatec.myvault.views.activities.Photos.PhotosMainActivity;
import com.renlatec.ui.activity.RenlaTecAboutActivity;
import com.renlatec.ui.activity.RenlaTecDashboardActivity;
import com.renlatec.ui.activity.RenlaTecSettingsActivity;
import com.renlatec.ui.activity.debug.RenlaTecDebugOptionsParentActivity;
import com.renlatec.ui.activity.debug.RenlaTecThemeDebugActivity;
import com.renlatec.ui.popup.survey.view.RenlaTecSurveyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Dashboard cards and survey, settings rows, about, debug screens. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    @Test
    public void dashboardOffersTheSurveyAndEveryCardOpensItsFeature() {
        Activity dashboard = Robolectric.buildActivity(RenlaTecDashboardActivity.class).setup().get();
        assertEquals(RenlaTecSurveyActivity.class.getName(),
                shadowOf(dashboard).getNextStartedActivityForResult().intent.getComponent().getClassName());

        RecyclerView cards = dashboard.findViewById(R.id.cardsList);
        cards.measure(0, 0);
        cards.layout(0, 0, 1080, 20000);
        Class<?>[] features = {PhotosMainActivity.class, ContactsMainActivity.class, PasswordsMainActivity.class,
                MyBrowserMainActivity.class, ApplockProfilesActivity.class, VpnHideLocationActivity.class,
                VpnSecureLocationActivity.class, MyPermissionsMainAppListActivity.class,
                VpnChangeLocationActivity.class, NotesMainActivity.class, FilesMainActivity.class};
        for (int i = 0; i < features.length; i++) {
            cards.getChildAt(i).performClick();
            assertEquals(features[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void everySettingsRowOpensItsScreen() {
        Activity settings = Robolectric.buildActivity(RenlaTecSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        int[] rows = {R.id.security_center, R.id.private_browser, R.id.wifi_protection, R.id.social_permissions,
                R.id.about, R.id.customize, R.id.export, R.id.bug_report};
        String[] screens = {"com.renlatec.old.views.activities.SecurityCenterSettingsActivity",
                "com.garlavo.views.activities.MyBrowserSettingsActivity",
                "com.aldefen.core.views.activities.VpnWifiProtectionSettingsActivity",
                "com.renlatec.mypermissions.views.activities.MyPermissionsSettingsActivity",
                RenlaTecAboutActivity.class.getName(), "com.renlatec.common.ui.RenlaTecCustomizeActivity",
                "com.renlatec.myvault.views.activities.ExportData.VaultExportDataActivity", null};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent next = shadowOf(settings).getNextStartedActivity();
            if (screens[i] != null) {
                assertEquals(screens[i], next.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_CHOOSER, next.getAction());
            }
        }
    }

    @Test
    public void aboutShowsTheVersionOpensTheFaqAndSwitchesAnalytics() {
        // Android's package manager hands out the icon that the manifest names (Robolectric's only what it is given)
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(app.getApplicationInfo().icon));
        Activity about = Robolectric.buildActivity(RenlaTecAboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.versionDetails)).getText().toString());
        assertNotNull(((ImageView) about.findViewById(R.id.renlatecIcon)).getDrawable());

        about.findViewById(R.id.faq).performClick();
        Intent faq = shadowOf(about).getNextStartedActivity();
        assertEquals(RenlaTecWebviewActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("https://vendor.example/faq", faq.getStringExtra(RenlaTecWebviewActivity.EXTRA_WEBVIEW_URL));

        SwitchCompat analytics = about.findViewById(R.id.sendAnalyticsDataSwitchBtn);
        boolean before = analytics.isChecked();
        analytics.performClick();
        assertEquals(!before, AnalyticsManager.getInstance().isAnalyticsEnabled());
    }

    @Test
    public void debugOptionsOpenTheThemeTestAndSwitchTheServerDuringOnboarding() {
        Activity debug = Robolectric.buildActivity(RenlaTecDebugOptionsParentActivity.class).setup().get();
        debug.findViewById(R.id.btn_theme_test).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(RenlaTecThemeDebugActivity.class.getName(),
                shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
        assertFalse(debug.isFinishing());

        debug.findViewById(R.id.btn_server_env_type).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment list = (DialogFragment) ((FragmentActivity) debug).getSupportFragmentManager().findFragmentByTag("SERVER_ENV");
        RecyclerView servers = list.getDialog().findViewById(R.id.rvItems);
        servers.measure(0, 0);
        servers.layout(0, 0, 1080, 2000);
        servers.getChildAt(EnvironmentType.STAGING.ordinal()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(EnvironmentType.STAGING, ServerEnvironmentManager.instance().getType());
    }
}
