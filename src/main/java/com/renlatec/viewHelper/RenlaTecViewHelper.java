package com.renlatec.viewHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renlatec.R;
import com.renlatec.common.ui.views.RenlaTecWebviewActivity;
import com.renlatec.managers.RenlaTecTermsAndConditionsManager;
import com.renlatec.securitycenter.viewmodels.LockSetupViewModel;
import com.renlatec.securitycenter.views.activities.LockSetupActivity;
import com.renlatec.ui.activity.RenlaTecDashboardActivity;

/**
 * Opens the app shell's screens: the dashboard, the onboarding lock setup and the web pages.
 */
public final class RenlaTecViewHelper {

    private static final String FAQ_URL = "https://vendor.example/faq";

    /** The lock that onboarding sets up first: 1 = PIN (see LockFactory). */
    private static final int ONBOARDING_LOCK_TYPE = 1;

    private RenlaTecViewHelper() {
    }

    /**
     * Opens the dashboard, and on top of it the screen that the launch asked for, if any.
     */
    public static void openMainScreen(Activity activity, Intent extraIntent) {
        Intent main = new Intent(activity, RenlaTecDashboardActivity.class);
        if (extraIntent != null) {
            activity.startActivities(new Intent[]{main, extraIntent});
        } else {
            activity.startActivity(main);
        }
    }

    public static void openLockSetupScreen(Activity activity) {
        Intent intent = new Intent(activity, LockSetupActivity.class);
        intent.putExtra(LockSetupActivity.EXTRA_MODE, LockSetupViewModel.Mode.ONBOARDING.name());
        intent.putExtra(LockSetupActivity.EXTRA_LOCK_TYPE, ONBOARDING_LOCK_TYPE);
        activity.startActivity(intent);
    }

    public static void openTermsAndConditionsScreen(Context context) {
        openWebPage(context, context.getString(R.string.renlatec_terms_and_conditions),
                RenlaTecTermsAndConditionsManager.INSTANCE.getTermsAndConditionsUrl());
    }

    public static void openPrivacyPolicyScreen(Context context) {
        openWebPage(context, context.getString(R.string.renlatec_privacy_policy),
                RenlaTecTermsAndConditionsManager.INSTANCE.getPrivacyPolicyUrl());
    }

    public static void openFAQScreen(Context context) {
        openWebPage(context, context.getString(R.string.renlatec_faq), FAQ_URL);
    }

    /** Help from the settings menu: the FAQ page, where support is reached. */
    public static void openSupportScreen(Context context) {
        openFAQScreen(context);
    }

    private static void openWebPage(Context context, String title, String url) {
        Intent intent = new Intent(context, RenlaTecWebviewActivity.class);
        intent.putExtra(RenlaTecWebviewActivity.EXTRA_TOOLBAR_TITLE, title);
        intent.putExtra(RenlaTecWebviewActivity.EXTRA_WEBVIEW_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
