/*
 * Runs the About screen. onCreate inflates the layout, and initView then wires each control once.
 * Taps open the legal and FAQ screens through the view helper, compose a prefilled feedback email,
 * share the app, or open social pages. For two of those pages the native app is tried first by
 * package lookup, with the web URL as fallback. A switch mirrors and writes the analytics setting,
 * and the version label appears only when a version string exists.
 */
package com.renlatec.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.renlatec.R;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.util.ConstantUtils;
import com.renlatec.common.util.IntentUtils;
import com.renlatec.common.util.PackageUtils;
import com.renlatec.common.util.SupportEmail;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.utils.AppAnalyticsUtils;
import com.renlatec.viewHelper.RenlaTecViewHelper;

/**
 * This class is responsible of the RenlaTecAboutScreen
 */
public class RenlaTecAboutActivity extends RenlaTecBaseActivity{

    private static final String TAG = RenlaTecAboutActivity.class.getSimpleName();

    /**
     * Recipient and subject prefilled into the feedback email.
     */
    public static final String SEND_FEEDBACK_EMAIL = "feedback@vendor-three.example";
    public static final String SEND_FEEDBACK_SUBJECT = "Share your feedback";

    /**
     * Web page opened when the Twitter app is missing; TWITTER_LINK is the in-app deep link used
     * when its package is found.
     */
    public static final String TWITTER_MY_PERMISSIONS_LINK = "https://twitter.com/examplepage";
    public static final String TWITTER_LINK = "twitter://user?user_id=100000001";
    public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    public static final String TWITTER_ID = "100000001";

    /**
     * Facebook page counterparts: a web fallback and an in-app deep link chosen by the same
     * package check.
     */
    public static final String FACEBOOK_MY_PERMISSIONS_LINK = "https://www.facebook.com/ExamplePage/";
    public static final String FACEBOOK_LINK = "fb://page/100000000000001";
    public static final String FACEBOOK_ID = "100000000000001";
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    public static final String INSTAGRAM_LINK = "https://www.instagram.com/examplepage/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renlatec_about_layout);
        // Must follow setContentView, because every findViewById in initView needs the inflated
        // layout.
        initView();
    }

    private void initView() {

        //exit the screen
        findViewById(R.id.xBtn).setOnClickListener(v -> {
            finish();
        });

        //application icon
        ImageView renlatecIcon = findViewById(R.id.renlatecIcon);
        Drawable applicationIcon = PackageUtils.getPackageIcon();
        // When no icon is available, the image already set in the layout stays.
        if (applicationIcon != null) renlatecIcon.setImageDrawable(applicationIcon);

        //open terms and conditions
        findViewById(R.id.tvTermsAndConditions).setOnClickListener(v -> {
            MPRLog.i(TAG, "RenlaTecAboutActivity: initView(): terms and conditions clicked");
            RenlaTecViewHelper.openTermsAndConditionsScreen(this);
        });

        //open privacy policy
        findViewById(R.id.privacyPolicy).setOnClickListener(v -> {
            MPRLog.i(TAG, "RenlaTecAboutActivity: initView(): terms and privacy policy clicked");
            RenlaTecViewHelper.openPrivacyPolicyScreen(this);
        });

        //Send feedback mail
        findViewById(R.id.sendFeedback).setOnClickListener(v -> {
            MPRLog.i(TAG, "RenlaTecAboutActivity: initView(): send feedback clicked");
            // The body is device info with no additional data; no attachment argument is given.
            IntentUtils.sendEmail(this, SEND_FEEDBACK_EMAIL, SEND_FEEDBACK_SUBJECT,
                    SupportEmail.getEmailInfo(this, null), null);
        });


        //open FAQ screen
        findViewById(R.id.faq).setOnClickListener(v -> {
            MPRLog.i(TAG, "RenlaTecAboutActivity: initView(): faq clicked");

            RenlaTecViewHelper.openFAQScreen(this);
        });

        // Follow us on facebook
        ImageView facebookBtn = findViewById(R.id.facebookBtn);
        facebookBtn.setOnClickListener(v -> {
            MPRLog.i(TAG, "RenlaTecAboutActivity: initView(): facebook button clicked");
            Intent intent;
            try {
                // getPackageInfo throws when the package is not installed, and that exception is
                // what selects the web fallback. Any exception is caught, not only the not-found
                // case.
                getPackageManager().getPackageInfo(FACEBOOK_PACKAGE_NAME, 0);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_LINK));
            } catch (Exception e) {
                MPRLog.e(TAG, "RenlaTecAboutActivity: initView(): facebook app does'nt installed on this device " + e);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_MY_PERMISSIONS_LINK));
            }
            // The flag is added to whichever intent was chosen, deep link or web.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        // Follow us on twitter
        ImageView twitterBtn = findViewById(R.id.twitterBtn);
        twitterBtn.setOnClickListener(v -> {
            MPRLog.i(TAG, "RenlaTecAboutActivity: initView(): twitter button clicked");
                Intent intent;
                try {
                    getPackageManager().getPackageInfo(TWITTER_PACKAGE_NAME, 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_LINK));
                } catch (Exception e) {
                    MPRLog.e(TAG, "RenlaTecAboutActivity: initView(): twitter app does'nt installed on this device " + e);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_MY_PERMISSIONS_LINK));
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        );

        // Follow us on instagram
        ImageView instagramBtn = findViewById(R.id.instagramBtn);
        instagramBtn.setOnClickListener(v -> {
            MPRLog.i(TAG, "RenlaTecAboutActivity: initView(): instagram button clicked");
                // Unlike the other two social buttons, this one has no installed-app check and
                // adds no flag.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(INSTAGRAM_LINK));
                startActivity(intent);
            }
        );

        // Send analytics data switch button
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        SwitchCompat sendAnalyticsDataSwitchBtn = findViewById(R.id.sendAnalyticsDataSwitchBtn);
        // The switch is set before its listener is attached, so showing the stored state does not
        // call enableAnalytics.
        sendAnalyticsDataSwitchBtn.setChecked(analyticsManager.isAnalyticsEnabled());
        // Each toggle writes straight through to the analytics manager, with no confirmation step.
        sendAnalyticsDataSwitchBtn.setOnCheckedChangeListener((buttonView, isChecked) ->
                analyticsManager.enableAnalytics(isChecked));

        TextView versionDetails = findViewById(R.id.versionDetails);
        String version = ConstantUtils.getApplicationVersion(this);
        // isEmpty covers both null and "", so either hides the label instead of showing the format
        // text with a blank version.
        if (!TextUtils.isEmpty(version)) {
            versionDetails.setText(getString(R.string.renlatec_about_version_details, version));
            versionDetails.setVisibility(View.VISIBLE);
        } else {
            versionDetails.setVisibility(View.GONE);
        }

        findViewById(R.id.share).setOnClickListener(v -> {
            // The share intent is launched first, and the analytics event is logged after it on
            // each tap.
            IntentUtils.shareApp(RenlaTecAboutActivity.this,
                    R.string.renlatec_share_subject, R.string.renlatec_share_content);
            AnalyticsManager.getInstance().logEvent(AppAnalyticsUtils.SHARE_RENLATEC_CLICKED);
        });

    }

}
