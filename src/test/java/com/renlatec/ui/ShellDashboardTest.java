package com.renlatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garlavo.views.activities.MyBrowserMainActivity;
import com.renlatec.R;
import com.renlatec.common.config.ConfigurationManager;
import com.renlatec.common.config.ConfigurationProvider;
import com.renlatec.common.util.ConstantUtils;
import com.renlatec.myvault.logic.EmailReminderPopupLogic;
import com.renlatec.old.views.activities.SecurityCenterSettingsActivity;
import com.renlatec.preferences.RenlaTecPrefs;
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;
import com.renlatec.ui.activity.RenlaTecDashboardActivity;
import com.renlatec.ui.popup.survey.preferences.RenlaTecSurveyPrefs;
import com.renlatec.ui.popup.survey.utils.RenlaTecSurveyUtils;
import com.renlatec.ui.popup.survey.view.RenlaTecSurveyActivity;
import com.renlatec.ui.popup.whatsnew.view.RenlaTecWhatsNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Dashboard popups, snackbar and home-screen shortcut; survey. */
@RunWith(RobolectricTestRunner.class)
public class ShellDashboardTest {

    private static Activity dashboard(Intent intent) {
        Activity dashboard = Robolectric.buildActivity(RenlaTecDashboardActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return dashboard;
    }

    /** The screens the activity opened so far, in order. */
    private static List<Intent> started(Activity activity) {
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        return started;
    }

    private static String classOf(Intent intent) {
        return intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    private static Dialog dialog(Activity activity, String tag) {
        DialogFragment fragment = (DialogFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, fragment);
        return fragment.getDialog();
    }

    @Test
    public void whatsNewShowsOnceForTheVersionItWasConfiguredFor() {
        String version = ConstantUtils.getApplicationVersion(RuntimeEnvironment.getApplication());
        ConfigurationManager.instance().init((ConfigurationProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ConfigurationProvider.class}, (proxy, method, args) ->
                        method.getName().equals("getString") && "whats_new_popup_clean_install_version".equals(args[0]) ? version : null));

        Activity first = dashboard(null);
        List<Intent> opened = started(first);
        assertEquals(1, opened.size());
        assertEquals(RenlaTecWhatsNewActivity.class.getName(), classOf(opened.get(0)));
        assertEquals(version, RenlaTecPrefs.getInstance().RENLATEC_SHOW_WHATS_NEW_POPUP_VERSION.get());

        // recreated (as on rotation), the restored popup is the only one
        Activity whatsNew = Robolectric.buildActivity(RenlaTecWhatsNewActivity.class, opened.get(0)).setup().recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((AppCompatActivity) whatsNew).getSupportFragmentManager().getFragments().size());
        Dialog popup = dialog(whatsNew, "");
        RecyclerView features = popup.findViewById(R.id.newFeatures);
        features.measure(0, 0);
        features.layout(0, 0, 1080, 2000);
        features.getChildAt(0).findViewById(R.id.link).performClick();
        assertEquals(SecurityCenterSettingsActivity.class.getName(), classOf(shadowOf(whatsNew).getNextStartedActivity()));
        popup.findViewById(R.id.okButton).performClick();
        assertTrue(whatsNew.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(whatsNew).getResultCode());

        for (Intent intent : started(dashboard(null))) {
            assertFalse(RenlaTecWhatsNewActivity.class.getName().equals(classOf(intent)));
        }
    }

    @Test
    public void recoveryEmailReminderPopupAndSnackbarLeadToTheEmailSetup() {
        // a first vault item asks for the reminder popup; the dashboard shows it once
        EmailReminderPopupLogic.INSTANCE.onVaultItemsAdded();
        Activity dashboard = dashboard(null);
        assertTrue(dialog(dashboard, "email_reminder").isShowing());
        assertFalse(SecurityCenterPrefs.instance().SHOW_EMAIL_REMINDER_POPUP.get());
        started(dashboard);

        dashboard.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent setup = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SecurityCenterSettingsActivity.class.getName(), classOf(setup));
        assertEquals(SecurityCenterSettingsActivity.TARGET_EMAIL_SETUP, setup.getStringExtra(SecurityCenterSettingsActivity.EXTRA_TARGET));
    }

    @Test
    public void browserShortcutOpensThePrivateBrowserWithItsPage() {
        Intent shortcut = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/news"))
                .setClassName(RuntimeEnvironment.getApplication(), RenlaTecDashboardActivity.class.getName())
                .putExtra("add_to_homescreen", true);
        Intent browser = null;
        for (Intent intent : started(dashboard(shortcut))) {
            if (MyBrowserMainActivity.class.getName().equals(classOf(intent))) {
                browser = intent;
            }
        }
        assertNotNull("the browser was not opened", browser);
        assertEquals("https://example.org/news", browser.getStringExtra("weburl"));
    }

    @Test
    public void surveyAnswerOpensTheFormAndIsNotAskedAgain() {
        Activity survey = Robolectric.buildActivity(RenlaTecSurveyActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        dialog(survey, "").findViewById(R.id.surveyYesBtn).performClick();
        Intent form = shadowOf(survey).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, form.getAction());
        assertEquals("https://forms.example/survey-ltr", form.getDataString());
        assertTrue(survey.isFinishing());
        assertEquals(RenlaTecSurveyUtils.userSelection.YES, RenlaTecSurveyPrefs.getInstance().USER_SELECTION.get());

        for (Intent intent : started(dashboard(null))) {
            assertFalse(RenlaTecSurveyActivity.class.getName().equals(classOf(intent)));
        }
    }
}
