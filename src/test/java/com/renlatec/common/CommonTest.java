package com.renlatec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.config.ConfigurationManager;
import com.renlatec.common.locale.manager.RenlaTecLocaleManager;
import com.renlatec.common.locale.view.RenlaTecChangeLanguageActivity;
import com.renlatec.common.locale.viewModel.RenlaTecLocaleViewModel;
import com.renlatec.common.ui.RenlaTecCustomizeActivity;
import com.renlatec.common.ui.model.RadioItemModel;
import com.renlatec.common.ui.themes.ThemePreferences;
import com.renlatec.common.ui.themes.ThemeUtils;
import com.renlatec.common.ui.themes.ui.RenlaTecThemeSettingsActivity;
import com.renlatec.common.util.SupportEmail;
import com.renlatec.common.util.log.LogCatFileWriter;
import com.renlatec.mypermissions.MyPermissionsTestSupport;

import io.reactivex.observers.TestObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    private ComponentName mLauncher;

    /** Until the launcher screen is in the manifest, the package's launcher entry is set up here. */
    @Before
    public void launcher() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage("com.renlatec");
        if (launch == null) {
            mLauncher = new ComponentName("com.renlatec", "com.renlatec.ui.activity.RenlaTecSplashActivity");
            shadowOf(pm).addActivityIfNotPresent(mLauncher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(mLauncher, filter);
        } else {
            mLauncher = launch.getComponent();
        }
    }

    @Test
    public void applicationStartsAndConfigurationAnswersDefaults() {
        ConfigurationManager.ConfigurationValue<Long> value =
                ConfigurationManager.instance().createLong("common_test_interval", 42L);
        assertEquals(Long.valueOf(42L), value.get());

        TestObserver<Void> load = ConfigurationManager.instance().load().test();
        for (int i = 0; i < 200 && load.completions() == 0 && load.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            sleep();
        }
        load.assertComplete();
        assertEquals(Long.valueOf(42L), value.get());
    }

    @Test
    public void choosingDarkThemeStoresItRelaunchesAndAppliesIt() {
        RenlaTecThemeSettingsActivity activity = Robolectric.buildActivity(RenlaTecThemeSettingsActivity.class).setup().get();
        clickRow(activity, R.id.themes, 2);

        assertEquals("RENLATEC_DARK", ThemePreferences.INSTANCE.getSELECTED_THEME().get());
        assertRelaunched(activity);

        Activity next = Robolectric.buildActivity(RenlaTecCustomizeActivity.class).setup().get();
        assertEquals(ContextCompat.getColor(next, R.color.renlatec_dark_background),
                ThemeUtils.getThemedColorValue(next, R.attr.MPTheme_BackgroundColor));
    }

    @Test
    @Config(qualifiers = "night")
    public void systemThemeFollowsTheDeviceNightMode() {
        ThemePreferences.INSTANCE.getSELECTED_THEME().set(ThemePreferences.SYSTEM_CHOICE);
        Activity activity = Robolectric.buildActivity(RenlaTecCustomizeActivity.class).setup().get();
        assertEquals(ContextCompat.getColor(activity, R.color.renlatec_dark_background),
                ThemeUtils.getThemedColorValue(activity, R.attr.MPTheme_BackgroundColor));
    }

    @Test
    public void choosingALanguageStoresItRelaunchesAndShowsTheAppInIt() {
        String[][] choices = {{"de", "Anpassen"}, {"ar", "تخصيص"}, {"ru", "Настроить"}};
        for (String[] choice : choices) {
            List<RadioItemModel> languages = new RenlaTecLocaleViewModel().getLanguageList();
            int row = -1;
            for (int i = 0; i < languages.size(); i++) {
                if (choice[0].equals(languages.get(i).getId())) {
                    row = i;
                }
            }
            RenlaTecChangeLanguageActivity activity = Robolectric.buildActivity(RenlaTecChangeLanguageActivity.class).setup().get();
            clickRow(activity, R.id.languages, row);

            assertEquals(choice[0], RenlaTecLocaleManager.getInstance().getLocaleKey());
            assertEquals(choice[0], org.mozilla.focus.locale.LocaleManager.getInstance().getCurrentLocaleTag(activity));
            assertRelaunched(activity);

            Activity next = Robolectric.buildActivity(RenlaTecCustomizeActivity.class).setup().get();
            assertEquals(choice[0], next.getResources().getConfiguration().getLocales().get(0).getLanguage());
            View screen = next.getWindow().getDecorView();
            assertNotNull(MyPermissionsTestSupport.findByText(screen, choice[1]));
            assertEquals("ar".equals(choice[0]) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR, screen.getLayoutDirection());
        }
    }

    @Test
    public void bugReportZipsTheLogsIntoAnEmail() throws Exception {
        Activity activity = Robolectric.buildActivity(RenlaTecCustomizeActivity.class).setup().get();
        File[] logs = LogCatFileWriter.instance().getFileWriter().zipAllLogs();
        assertTrue(logs.length > 0);

        SupportEmail.sendBugReport(activity, "support@example.test", "Bug report",
                SupportEmail.getEmailInfo(activity, null), logs);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        ArrayList<Uri> attachments = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        Uri zip = attachments.get(0);
        assertEquals("com.renlatec.renlatec.common.fileprovider", zip.getAuthority());

        File zipFile = new File(new File(activity.getFilesDir(), "RenlaTec_bugreport"), zip.getLastPathSegment());
        List<String> entries = new ArrayList<>();
        try (InputStream in = new java.io.FileInputStream(zipFile);
             ZipInputStream zipIn = new ZipInputStream(in)) {
            for (ZipEntry e = zipIn.getNextEntry(); e != null; e = zipIn.getNextEntry()) {
                entries.add(e.getName());
            }
        }
        assertEquals(logs[0].getName(), entries.get(0));
    }

    private static void clickRow(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull(row);
        row.itemView.performClick();
    }

    private void assertRelaunched(Activity activity) {
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(mLauncher, relaunch.getComponent());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
