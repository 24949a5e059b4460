package com.renlatec.securitycenter;

import static com.renlatec.securitycenter.SecurityTestSupport.registerWithLock;
import static com.renlatec.securitycenter.SecurityTestSupport.typePin;
import static com.renlatec.securitycenter.SecurityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.old.views.activities.SecurityCenterRecoveryEmailActivity;
import com.renlatec.old.views.activities.SecurityCenterSettingsActivity;
import com.renlatec.old.views.activities.SecurityVerificationLinkActivity;
import com.renlatec.securitycenter.managers.BriefExitManager;
import com.renlatec.securitycenter.managers.InternalLockScreenManager;
import com.renlatec.securitycenter.managers.RecoveryEmailVerificationManager;
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;
import com.renlatec.securitycenter.views.activities.BriefExitSettingActivity;
import com.renlatec.securitycenter.views.activities.InternalAppLockScreenActivity;
import com.renlatec.securitycenter.views.activities.LockScreenActivity;
import com.renlatec.securitycenter.views.activities.LockSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.SecurityCenterEndpoints;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/** The security centre hub and its status rows, brief exit, the recovery e-mail. */
@RunWith(RobolectricTestRunner.class)
public class SecurityCenterHubTest {

    @Before
    public void setUp() throws Exception {
        SecurityTestSupport.freshStart();
        registerWithLock("123456", 1);
        // The user unlocked the app at its start.
        InternalLockScreenManager.instance().untriggerLockScreen();
    }

    private static String status(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.tv_status)).getText().toString();
    }

    private static void clickRadio(Activity activity, int list, int position) {
        RecyclerView radios = activity.findViewById(list);
        radios.measure(0, 0);
        radios.layout(0, 0, 1000, 2000);
        radios.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void hubAsksForTheLockThenShowsStatusesAndOpensTheSettings() {
        SecurityCenterSettingsActivity hub = Robolectric.buildActivity(SecurityCenterSettingsActivity.class).setup().get();
        Intent lockIntent = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(InternalAppLockScreenActivity.class.getName(), lockIntent.getComponent().getClassName());
        assertTrue(lockIntent.getBooleanExtra(LockScreenActivity.EXTRA_SECURITY_CENTER_MODE, false));

        InternalAppLockScreenActivity lock = Robolectric.buildActivity(InternalAppLockScreenActivity.class, lockIntent).setup().get();
        typePin(lock.getWindow().getDecorView(), "123456");
        waitFor(lock::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        shadowOf(hub).receiveResult(lockIntent, Activity.RESULT_OK, null);
        waitFor(() -> true);

        assertFalse(hub.isFinishing());
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.securitycenter_locktype_pin), status(hub, R.id.securitycenter_locktype));
        assertEquals(context.getString(R.string.securitycenter_briefexit_num_secs, 10), status(hub, R.id.securitycenter_briefexit));
        assertEquals(context.getString(R.string.securitycenter_recoveryemail_status_not_set), status(hub, R.id.securitycenter_recoveryemail));

        // A tap on the Logbook row's switch turns the logbook on, which first asks for the camera.
        SecurityTestSupport.tap(hub.findViewById(R.id.securitycenter_logbook).findViewById(R.id.switchView));
        assertTrue(shadowOf(hub).getNextStartedActivity().getBooleanExtra("EXTRA_ENABLE_LOGBOOK", false));

        // The lock-type row follows a change of the lock.
        LockSetupActivity change = Robolectric.buildActivity(LockSetupActivity.class, new Intent(hub, LockSetupActivity.class)
                .putExtra(LockSetupActivity.EXTRA_MODE, "LOCK_CHANGE").putExtra(LockSetupActivity.EXTRA_LOCK_TYPE, 3)).setup().get();
        ((com.google.android.material.textfield.TextInputLayout) change.findViewById(R.id.passwordInput)).getEditText().setText("correct horse");
        ((com.google.android.material.textfield.TextInputLayout) change.findViewById(R.id.passwordConfirm)).getEditText().setText("correct horse");
        change.findViewById(R.id.btnSetPassword).performClick();
        waitFor(change::isFinishing);
        assertEquals(context.getString(R.string.securitycenter_locktype_password), status(hub, R.id.securitycenter_locktype));

        hub.findViewById(R.id.securitycenter_briefexit).performClick();
        assertEquals(BriefExitSettingActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledLockClosesTheHub() {
        SecurityCenterSettingsActivity hub = Robolectric.buildActivity(SecurityCenterSettingsActivity.class).setup().get();
        Intent lockIntent = shadowOf(hub).getNextStartedActivityForResult().intent;
        shadowOf(hub).receiveResult(lockIntent, Activity.RESULT_CANCELED, null);

        assertTrue(hub.isFinishing());
    }

    @Test
    public void briefExitChoiceDecidesWhenTheAppLocksAgain() {
        BriefExitSettingActivity activity = Robolectric.buildActivity(BriefExitSettingActivity.class).setup().get();
        long now = System.currentTimeMillis();

        clickRadio(activity, R.id.brief_exit_settings_radio_group, 2);
        assertFalse(BriefExitManager.instance().isBriefExitTimeOverInApp(now - 20_000));
        assertTrue(BriefExitManager.instance().isBriefExitTimeOverInApp(now - 40_000));

        clickRadio(activity, R.id.brief_exit_settings_radio_group, 4);
        assertFalse(BriefExitManager.instance().isBriefExitTimeOverInApp(now - 3_600_000));

        clickRadio(activity, R.id.brief_exit_settings_radio_group, 0);
        assertTrue(BriefExitManager.instance().isBriefExitTimeOverInApp(now - 1_000));
    }

    @Test
    public void oldVersionsBriefExitTimesKeepTheirMeaning() throws Exception {
        // A version before the mode setting stored "until device lock" as the longest time.
        SecurityCenterPrefs.instance().BRIEF_EXIT_TIME.set(BriefExitManager.BRIEF_EXIT_OLD_VERSION_UNTIL_DEVICE_LOCK);
        SecurityCenterPrefs.instance().BRIEF_EXIT_MODE.delete();
        java.lang.reflect.Field instance = BriefExitManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);

        assertEquals(BriefExitManager.BriefExitMode.UNTIL_DEVICE_LOCK, BriefExitManager.instance().getBriefExitMode());
    }

    @Test
    public void recoveryEmailIsSetResentAndVerifiedFromItsLink() throws Exception {
        SecurityCenterRecoveryEmailActivity screen = Robolectric.buildActivity(SecurityCenterRecoveryEmailActivity.class).setup().get();
        TextView bottom = screen.findViewById(R.id.tv_recoveryemail_bottom);
        ((com.google.android.material.textfield.TextInputLayout) screen.findViewById(R.id.til_recovery_email))
                .getEditText().setText("owner@example.org");
        screen.findViewById(R.id.btn_bottom_1).performClick();
        waitFor(() -> SecurityCenterEndpoints.lastLink("owner@example.org", "confirm") != null);
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("email_sent") != null);
        assertEquals(screen.getString(R.string.securitycenter_v2_recoveryemail_bottom_not_confirmed), bottom.getText().toString());

        String firstLink = SecurityCenterEndpoints.lastLink("owner@example.org", "confirm");
        screen.findViewById(R.id.btn_bottom_1).performClick();
        waitFor(() -> !firstLink.equals(SecurityCenterEndpoints.lastLink("owner@example.org", "confirm")));

        // The mail's short link redirects, on the same protocol, to the full link with the code.
        String fullLink = SecurityCenterEndpoints.lastLink("owner@example.org", "confirm");
        HttpServer shortener = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + shortener.getAddress().getPort();
        shortener.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/c/1")) {
                exchange.getResponseHeaders().add("Location", base + "/otp/" + fullLink.substring(fullLink.lastIndexOf('/') + 1));
            }
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/c/1") ? 302 : 200, -1);
            exchange.close();
        });
        shortener.start();
        Intent link = new Intent(screen, SecurityVerificationLinkActivity.class)
                .putExtra(SecurityVerificationLinkActivity.VERIFICATION_LINK, base + "/c/1");
        SecurityVerificationLinkActivity verify = Robolectric.buildActivity(SecurityVerificationLinkActivity.class, link).setup().get();
        waitFor(verify::isFinishing);
        shortener.stop(0);
        assertEquals(SecurityCenterSettingsActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        // A link whose server cannot be reached ends with an error instead of waiting on.
        SecurityVerificationLinkActivity unreachable = Robolectric.buildActivity(SecurityVerificationLinkActivity.class,
                new Intent(link).putExtra(SecurityVerificationLinkActivity.VERIFICATION_LINK, base + "/c/2")).setup().get();
        waitFor(unreachable::isFinishing);

        new com.renlatec.securitycenter.viewmodels.EmailSetupViewModel().queryEmailStatus();
        waitFor(() -> RecoveryEmailVerificationManager.instance().getEmailSetupStatus().getValue().isEmailSetupComplete());
        assertEquals(screen.getString(R.string.securitycenter_v2_recoveryemail_bottom_confirmed), bottom.getText().toString());
    }

    @Test
    public void reminderPopupOpensTheRecoveryEmailSetup() {
        RecoveryEmailVerificationManager.instance().refreshReminderStatus();
        waitFor(() -> RecoveryEmailVerificationManager.instance().getShowEmailReminder().getValue() != null);
        assertTrue(RecoveryEmailVerificationManager.instance().getShowEmailReminder().getValue().mShowReminder);

        SecurityCenterRecoveryEmailActivity host = Robolectric.buildActivity(SecurityCenterRecoveryEmailActivity.class).setup().get();
        new com.renlatec.securitycenter.views.EmailSetupUiHelper(host).showEmailReminderPopup();
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("email_reminder") != null);
        View popup = ((androidx.fragment.app.DialogFragment) host.getSupportFragmentManager().findFragmentByTag("email_reminder"))
                .getDialog().getWindow().getDecorView();
        SecurityTestSupport.clickText(popup, host.getString(R.string.securitycenter_v2_recoveryemail_reminder_popup_btn_set));

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SecurityCenterSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SecurityCenterSettingsActivity.TARGET_EMAIL_SETUP, next.getStringExtra(SecurityCenterSettingsActivity.EXTRA_TARGET));
    }
}
