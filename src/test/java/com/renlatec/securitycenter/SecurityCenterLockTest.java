package com.renlatec.securitycenter;

import static com.renlatec.securitycenter.SecurityTestSupport.drawPattern;
import static com.renlatec.securitycenter.SecurityTestSupport.setLock;
import static com.renlatec.securitycenter.SecurityTestSupport.typePin;
import static com.renlatec.securitycenter.SecurityTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.renlatec.old.managers.SecurityCenterPreferenceManager;
import com.renlatec.old.views.activities.SecurityVerificationLinkActivity;
import com.renlatec.securitycenter.managers.CryptoManager;
import com.renlatec.securitycenter.managers.UserManager;
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;
import com.renlatec.securitycenter.views.activities.EmailSetupOnboardingActivity;
import com.renlatec.securitycenter.views.activities.InternalAppLockScreenActivity;
import com.renlatec.securitycenter.views.activities.LockScreenActivity;
import com.renlatec.securitycenter.views.activities.LockSetupActivity;
import com.renlatec.securitycenter.views.activities.LockTypeSettingActivity;
import com.renlatec.securitycenter.views.views.PatternLockView;
import com.renlatec.ui.activity.LinkInterceptorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.SecurityCenterEndpoints;

/** Lock screen, lock type, reset from an e-mail link, and the onboarding lock setup. */
@RunWith(RobolectricTestRunner.class)
public class SecurityCenterLockTest {

    @Before
    public void setUp() throws Exception {
        SecurityTestSupport.freshStart();
    }

    private static Intent lockSetup(String mode, int lockType) {
        return new Intent(RuntimeEnvironment.getApplication(), LockSetupActivity.class)
                .putExtra(LockSetupActivity.EXTRA_MODE, mode)
                .putExtra(LockSetupActivity.EXTRA_LOCK_TYPE, lockType);
    }

    @Test
    public void onboardingPinRegistersTheUserAndOpensRecoveryEmailSetup() {
        LockSetupActivity activity = Robolectric.buildActivity(LockSetupActivity.class, lockSetup("ONBOARDING", 1)).setup().get();
        View root = activity.getWindow().getDecorView();

        typePin(root, "246810");
        typePin(root, "246810");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(EmailSetupOnboardingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserManager.instance().isUserSetupComplete());
        assertEquals(1, (int) SecurityCenterPrefs.instance().LEGACY_SELECTED_LOCK_TYPE.get());
        assertTrue(CryptoManager.instance().verifyPassword("246810"));
        assertFalse(SecurityCenterPrefs.instance().LEGACY_REGISTERED_USER_ID.get().isEmpty());
    }

    @Test
    public void onboardingPinsThatDontMatchStoreNothing() {
        LockSetupActivity activity = Robolectric.buildActivity(LockSetupActivity.class, lockSetup("ONBOARDING", 1)).setup().get();
        View root = activity.getWindow().getDecorView();

        typePin(root, "246810");
        typePin(root, "111111");
        waitFor(() -> true);

        assertFalse(CryptoManager.instance().isLockSet());
        assertFalse(UserManager.instance().isUserSetupComplete());
    }

    @Test
    public void lockScreenUnlocksWithThePatternAndOffersRecoveryAfterWrongAttempts() {
        SecurityTestSupport.registerWithLock("0124", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InternalAppLockScreenActivity.class)
                .putExtra(LockScreenActivity.EXTRA_SECURITY_CENTER_MODE, true);
        InternalAppLockScreenActivity activity = Robolectric.buildActivity(InternalAppLockScreenActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();

        PatternLockView pattern = SecurityTestSupport.find(root, PatternLockView.class);
        for (int i = 0; i < 4; i++) {
            drawPattern(root, 8, 7, 6, 3);
            // A wrong pattern is checked off the main thread, then cleared.
            waitFor(() -> pattern.getPattern().isEmpty());
        }
        // No recovery e-mail is set: the fourth wrong pattern explains that there is no recovery.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DIALOG_NO_RECOVERY") != null);
        assertFalse(activity.isFinishing());

        drawPattern(root, 0, 1, 2, 4);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void changingThePinToAPasswordKeepsTheVaultKey() {
        setLock("135790", 1);
        CryptoManager.instance().setLockStringInRAM("135790");
        byte[] key = CryptoManager.instance().retrieveP();
        LockTypeSettingActivity settings = Robolectric.buildActivity(LockTypeSettingActivity.class).setup().get();
        RecyclerView radios = settings.findViewById(R.id.radio_group);
        radios.measure(0, 0);
        radios.layout(0, 0, 1000, 1000);
        radios.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(3, next.getIntExtra(LockSetupActivity.EXTRA_LOCK_TYPE, -1));

        LockSetupActivity setup = Robolectric.buildActivity(LockSetupActivity.class, next).setup().get();
        ((TextInputLayout) setup.findViewById(R.id.passwordInput)).getEditText().setText("correct horse");
        ((TextInputLayout) setup.findViewById(R.id.passwordConfirm)).getEditText().setText("correct horse");
        setup.findViewById(R.id.btnSetPassword).performClick();
        waitFor(setup::isFinishing);

        assertEquals(3, (int) SecurityCenterPrefs.instance().LEGACY_SELECTED_LOCK_TYPE.get());
        assertTrue(CryptoManager.instance().verifyPassword("correct horse"));
        CryptoManager.instance().setLockStringInRAM("correct horse");
        assertArrayEquals(key, CryptoManager.instance().retrieveP());
    }

    @Test
    public void passwordLongerThanTheKeyIsRefused() {
        setLock("135790", 1);
        LockSetupActivity setup = Robolectric.buildActivity(LockSetupActivity.class, lockSetup("LOCK_CHANGE", 3)).setup().get();
        String tooLong = "a password that is much longer than thirty-two bytes";
        ((TextInputLayout) setup.findViewById(R.id.passwordInput)).getEditText().setText(tooLong);
        ((TextInputLayout) setup.findViewById(R.id.passwordConfirm)).getEditText().setText(tooLong);
        setup.findViewById(R.id.btnSetPassword).performClick();
        waitFor(() -> true);

        assertFalse(setup.isFinishing());
        assertTrue(CryptoManager.instance().verifyPassword("135790"));
    }

    @Test
    public void resetLinkFromTheRecoveryEmailSetsANewPinAndKeepsTheVaultKey() throws Exception {
        // Onboarding with a PIN and a confirmed recovery e-mail.
        LockSetupActivity onboarding = Robolectric.buildActivity(LockSetupActivity.class, lockSetup("ONBOARDING", 1)).setup().get();
        typePin(onboarding.getWindow().getDecorView(), "102030");
        typePin(onboarding.getWindow().getDecorView(), "102030");
        waitFor(() -> shadowOf(onboarding).peekNextStartedActivity() != null);
        byte[] key = CryptoManager.instance().retrieveP();
        EmailSetupOnboardingActivity email = Robolectric.buildActivity(EmailSetupOnboardingActivity.class).setup().get();
        ((TextInputLayout) email.findViewById(R.id.til_recovery_email)).getEditText().setText("me@example.org");
        email.findViewById(R.id.btn_set).performClick();
        waitFor(() -> SecurityCenterEndpoints.lastLink("me@example.org", "confirm") != null);
        openLink(SecurityCenterEndpoints.lastLink("me@example.org", "confirm"));
        waitFor(() -> SecurityCenterPreferenceManager.get(RuntimeEnvironment.getApplication()).getBoolean("_is_confirmed_Email", false));

        // Forgot: the lock screen sends the reset link.
        Intent lockIntent = new Intent(RuntimeEnvironment.getApplication(), InternalAppLockScreenActivity.class);
        InternalAppLockScreenActivity lock = Robolectric.buildActivity(InternalAppLockScreenActivity.class, lockIntent).setup().get();
        lock.findViewById(R.id.btnForgotPassword).performClick();
        waitFor(() -> lock.getSupportFragmentManager().findFragmentByTag("DIALOG_PASSWORD_RECOVERY") != null);
        lock.onDialogResult("DIALOG_PASSWORD_RECOVERY", 0, null);
        waitFor(() -> SecurityCenterEndpoints.lastLink("me@example.org", "reset") != null);

        // The link opens the lock setup in reset mode; the new PIN unwraps the same vault key.
        Intent reset = openLink(SecurityCenterEndpoints.lastLink("me@example.org", "reset"));
        assertEquals("PASSWORD_RESET", reset.getStringExtra(LockSetupActivity.EXTRA_MODE));
        LockSetupActivity setup = Robolectric.buildActivity(LockSetupActivity.class, reset).setup().get();
        typePin(setup.getWindow().getDecorView(), "998877");
        typePin(setup.getWindow().getDecorView(), "998877");
        waitFor(setup::isFinishing);

        assertTrue(CryptoManager.instance().verifyPassword("998877"));
        CryptoManager.instance().setLockStringInRAM("998877");
        assertArrayEquals(key, CryptoManager.instance().retrieveP());
    }

    /** Follows a mail link through the app's link door; returns the activity the link starts. */
    private static Intent openLink(String link) {
        LinkInterceptorActivity door = Robolectric.buildActivity(LinkInterceptorActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))).create().get();
        Intent intent = shadowOf(door).getNextStartedActivity();
        assertEquals(SecurityVerificationLinkActivity.class.getName(), intent.getComponent().getClassName());
        SecurityVerificationLinkActivity activity = Robolectric.buildActivity(SecurityVerificationLinkActivity.class, intent).setup().get();
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }
}
