package com.renlatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.renlatec.R;
import com.renlatec.preferences.RenlaTecPrefs;
import com.renlatec.securitycenter.managers.CryptoManager;
import com.renlatec.securitycenter.managers.SecurityCenterConfig;
import com.renlatec.securitycenter.views.activities.LockSetupActivity;
import com.renlatec.old.views.activities.SecurityVerificationLinkActivity;
import com.renlatec.ui.activity.LinkInterceptorActivity;
import com.renlatec.ui.activity.RenlaTecDashboardActivity;
import com.renlatec.ui.activity.RenlaTecOnBoardingCardsStackView;
import com.renlatec.ui.activity.RenlaTecOnBoardingTermsAndConditionsActivity;
import com.renlatec.ui.activity.RenlaTecSettingsActivity;
import com.renlatec.ui.activity.RenlaTecSplashActivity;
import com.renlatec.ui.viewmodel.RenlaTecSplashScreenViewModel;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.ui.views.RenlaTecWebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Start, settings menu, links: from the launcher as a user starts the app. */
@RunWith(RobolectricTestRunner.class)
public class ShellStartTest {

    private static Intent nextStarted(Activity activity) {
        long end = System.currentTimeMillis() + 10_000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no screen was opened", next);
        return next;
    }

    private static void assertOpens(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void firstRunGoesThroughWelcomeCardTermsAndLockSetup() {
        Activity splash = Robolectric.buildActivity(RenlaTecSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent cards = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertOpens(RenlaTecOnBoardingCardsStackView.class, cards);

        shadowOf(splash).receiveResult(cards, RenlaTecOnBoardingCardsStackView.RESULT_CODE_START_BUTTON_CLICKED, null);
        Intent terms = nextStarted(splash);
        assertOpens(RenlaTecOnBoardingTermsAndConditionsActivity.class, terms);

        Activity termsScreen = Robolectric.buildActivity(RenlaTecOnBoardingTermsAndConditionsActivity.class, terms).setup().get();
        // both links in the agreement text open their pages
        TextView agreementText = termsScreen.findViewById(R.id.agreementText);
        Spanned agreement = (Spanned) agreementText.getText();
        ClickableSpan[] links = agreement.getSpans(0, agreement.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(agreementText);
            assertOpens(RenlaTecWebviewActivity.class, nextStarted(termsScreen));
        }
        termsScreen.findViewById(R.id.agreementBtn).performClick();
        Intent lockSetup = nextStarted(termsScreen);
        assertOpens(LockSetupActivity.class, lockSetup);
        assertEquals("ONBOARDING", lockSetup.getStringExtra(LockSetupActivity.EXTRA_MODE));
        // after the recovery e-mail, onboarding hands over to the dashboard
        assertEquals(RenlaTecDashboardActivity.class, SecurityCenterConfig.instance().getRegisterUserSuccessNextActivity());
    }

    @Test
    public void returningUserGoesStraightToTheDashboardAndItsMenuOpensSettings() {
        RenlaTecPrefs.getInstance().SHOW_ON_BOARDING_WELCOME_CARDS.set(false);
        RenlaTecPrefs.getInstance().ON_BOARDING_TERMS_AND_CONDITIONS_STATE.set(true);
        CryptoManager.instance().createNewP("135790");

        // back pressed during the splash delay: the dead splash opens nothing
        ActivityController<RenlaTecSplashActivity> left = Robolectric.buildActivity(RenlaTecSplashActivity.class).setup();
        LiveData<Boolean> continued = new ViewModelProvider(left.get()).get(RenlaTecSplashScreenViewModel.class).getContinueSplashScreenEvent();
        for (long end = System.currentTimeMillis() + 10_000; continued.getValue() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(left.get()).getNextStartedActivity());

        // a screen that another app names in the launch extra opens only if it is one that apps may open
        Intent launched = new Intent(RuntimeEnvironment.getApplication(), RenlaTecSplashActivity.class)
                .putExtra("launch_activity", "com.renlatec.old.views.activities.SecurityCenterSettingsActivity");
        Activity splash = Robolectric.buildActivity(RenlaTecSplashActivity.class, launched).setup().get();
        Intent main = nextStarted(splash);
        assertOpens(RenlaTecDashboardActivity.class, main);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        Activity dashboard = Robolectric.buildActivity(RenlaTecDashboardActivity.class, main).setup().get();
        RenlaTecToolbar toolbar = dashboard.findViewById(R.id.renlatec_toolbar);
        RenlaTecToolbar.getGlobalMenuOnClickListener().onClick(toolbar);
        assertOpens(RenlaTecSettingsActivity.class, nextStarted(dashboard));
    }

    @Test
    public void linksOpenTheCampaignSplashTheVerificationScreenOrTheBrowserOnce() {
        Activity link = Robolectric.buildActivity(LinkInterceptorActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("renlatec://producthunt"))).setup().get();
        assertOpens(RenlaTecSplashActivity.class, nextStarted(link));
        assertTrue(link.isFinishing());

        Activity web = Robolectric.buildActivity(LinkInterceptorActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page"))).setup().get();
        Intent browser = nextStarted(web);
        assertEquals("com.garlavo.views.activities.MyBrowserMainActivity", browser.getComponent().getClassName());
        assertEquals(null, shadowOf(web).getNextStartedActivity());

        String verification = "https://ums.vendor-two.example/otp/AB12CD";
        Activity email = Robolectric.buildActivity(LinkInterceptorActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(verification))).setup().get();
        Intent verify = nextStarted(email);
        assertOpens(SecurityVerificationLinkActivity.class, verify);
        assertEquals(verification, verify.getStringExtra(SecurityVerificationLinkActivity.VERIFICATION_LINK));
    }
}
