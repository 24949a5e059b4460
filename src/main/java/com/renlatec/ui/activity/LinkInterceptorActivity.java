package com.renlatec.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.garlavo.managers.MyBrowserManager;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.data.ProductHuntCampaign;
import com.renlatec.old.views.activities.SecurityVerificationLinkActivity;
import com.renlatec.securitycenter.interfaces.LockScreenBehavior;

public class LinkInterceptorActivity extends AppCompatActivity implements LockScreenBehavior {

    private final static String TAG = "LinkInterceptorActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String action = intent.getAction();
        String type = intent.getType();
        boolean isIntentProvided = getIntent() != null;
        boolean isIntentLinkProvided = getIntent().getData() != null;

        // An intent with no data URI skips all routing and falls straight through to finish().
        if (isIntentProvided & isIntentLinkProvided) {
            String data = getIntent().getData().toString();
            MPRLog.d(TAG, "LinkInterceptorActivity: onCreate: data=" + data);

            if (!TextUtils.isEmpty(data)) {
                // Matching uses the parsed Uri rather than the string, so scheme and host are
                // compared as whole values.
                if (isVerificationLink(getIntent().getData())) {
                    intent = new Intent(this, SecurityVerificationLinkActivity.class);
                    // The verification screen gets the raw link string, not the Uri.
                    intent.putExtra("_verification_link", data);


                } else if (data.startsWith("renlatec://producthunt")) {
                    ProductHuntCampaign.triggerFromLink(data);
                    intent = new Intent(this, RenlaTecSplashActivity.class);
                } else {
                    MyBrowserManager.getInstance().launchBrowser(this, data);
                    // The browser manager starts its own screen, so null here means nothing more
                    // is launched below.
                    intent = null;
                }

                if (intent != null) {
                    startActivity(intent);
                }

            }
        }
        // Runs on every path, routed or not, so this activity never stays on screen.
        finish();
    }

    /**
     * Plain http is accepted for three hosts, one of them only when the path starts with "/c/";
     * https is accepted for four hosts; any other scheme, or a missing scheme or host, is
     * rejected. Comparisons use equals and are case-sensitive. For example, an http link on the
     * path-checked host with path "/x/1" returns false and goes to the browser.
     */
    private static boolean isVerificationLink(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        if ("http".equals(scheme)) {
            if ("email.vendor-one.example".equals(host)) {
                String path = uri.getPath();
                return path != null && path.startsWith("/c/");
            }
            return "www.vendor-one.example".equals(host)
                    || "email.mg.vendor-three.example".equals(host);
        }
        if ("https".equals(scheme)) {
            return "ums-stg.vendor-one.example".equals(host)
                    || "ums.vendor-two.example".equals(host)
                    || "ums-stg.vendor-two.example".equals(host)
                    || "ums-stg2.vendor-two.example".equals(host);
        }
        return false;
    }

    @Override
    public BehaviorType getLockScreenBehavior() {
        // While this short-lived activity runs it reports POSTPONE as its lock-screen behavior.
        return BehaviorType.POSTPONE;
    }
}
