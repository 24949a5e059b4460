/*
 * Takes a verification link from the launching intent and, on a worker thread, reads the code from
 * the link's last path segment. A link without an otp segment is fetched first, and its redirect
 * target or final URL is parsed instead. Codes from "otp2" links are exchanged through a blocking
 * Retrofit call for a secondary token, and the activity then opens LockSetupActivity in password
 * reset mode. Codes from plain "otp" links are checked by SecurityCenterEmailValidate on the main
 * thread, and success marks the email confirmed and opens SecurityCenterSettingsActivity. The
 * stored "_registered" value is sent with both checks, and each failure is shown as a toast before
 * the activity finishes.
 */
package com.renlatec.old.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.old.managers.SecurityCenterPreferenceManager;
import com.renlatec.old.models.PasswordResetDeeplinkResponse;
import com.renlatec.old.network.controllers.SecurityCenterEmailValidate;
import com.renlatec.old.network.listener.HttpRequestListener;
import com.renlatec.old.utils.SecurityCenterLogUtils;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.interfaces.LockScreenBehavior;
import com.renlatec.securitycenter.network.SecurityCenterNetworkService;
import com.renlatec.securitycenter.viewmodels.LockSetupViewModel;
import com.renlatec.securitycenter.views.activities.LockSetupActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import retrofit2.Response;

/**
 * <p>
 * Process the Verification link and get OTP from server
 * Check OTP validity by sending it to server
 * Send user to LockSetupActivity or SecurityCenterSettingsActivity if everything is fine
 * </p>
 *
 */
public class SecurityVerificationLinkActivity extends RenlaTecBaseActivity implements LockScreenBehavior {

    /**
     * Intent extra key for the link string that verifyReceivedOTP reads.
     */
    public static final String VERIFICATION_LINK = "_verification_link";
    /**
     * This key and DISABLE_BACK are set to true on the settings intent only after email validation
     * succeeds.
     */
    public static final String VERIFICATION_TAG = "IS_VERIFICATION_LINK";
    public static final String DISABLE_BACK = "_disable_back";

    private final String TAG = "SecurityVerificationLinkActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MPRLog.d(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.securitycenter_link_verification);

        // The stored "_registered" value is sent with both checks, so without it nothing can be
        // verified and the activity closes before any network work starts.
        if (TextUtils.isEmpty(SecurityCenterPreferenceManager.get(this).getString("_registered", null))) {
            finish();
            return;
        }
        verifyReceivedOTP();
    }

    private void verifyReceivedOTP() {
        MPRLog.d(TAG, "verifyReceivedOTP() called");
        if (getIntent() != null) {
            final String data = getIntent().getStringExtra(VERIFICATION_LINK);
            MPRLog.d(TAG, "SecurityVerificationLinkActivity: verifyReceivedOTP: data: " + data);

            // HttpURLConnection and Retrofit's execute() block, so link resolution and the otp2
            // token call run here rather than on the main thread.
            Thread getLink = new Thread(() -> {
                MPRLog.d(TAG, "SecurityVerificationLinkActivity: run: ");
                // A full link (…/otp/<code> or …/otp2/<code>) is read at once; any other link is
                // fetched first for the redirect to the full one.
                if (data.contains("otp/") || data.contains("otp2/")) {
                    getShortUrlOtp(data);
                } else {
                    getOtp(data);
                }
            });
            getLink.start();
        } else {
            finish();
        }
    }

    private void processOtp(String otp) {
        MPRLog.d(TAG, "processOtp() called with: otp = [" + otp + "]");
        if (TextUtils.isEmpty(otp)) {
            finish();
            return;
        }
        // A failure shows the general error and finishes. A success records the confirmation and
        // hands over to the settings screen.
        SecurityCenterEmailValidate emailValidate = new SecurityCenterEmailValidate(this, new HttpRequestListener() {
            @Override
            public void onApiFail(int responseCode) {
                MPRLog.d(TAG, "onApiFail() called with: code = [" + responseCode + "]");
                showErrorOnMainThread(R.string.securitycenter_error_general);
            }

            @Override
            public void onApiSuccess(int responseCode, Object t) {
                MPRLog.d(TAG, "onApiSuccess() called with: code = [" + responseCode + "], data = [" + t + "]");
                // The flag is stored before the settings activity starts, so that screen can
                // already see the email as confirmed.
                SecurityCenterPreferenceManager
                        .get(SecurityVerificationLinkActivity.this).setBoolean("_is_confirmed_Email", true);
                Intent intentForSetting = new Intent(SecurityVerificationLinkActivity.this, SecurityCenterSettingsActivity.class);
                intentForSetting.putExtra(SecurityVerificationLinkActivity.DISABLE_BACK, true);
                intentForSetting.putExtra(SecurityVerificationLinkActivity.VERIFICATION_TAG, true);
                SecurityCenterPreferenceManager.get(SecurityVerificationLinkActivity.this).getString("_email", null);
                startActivity(intentForSetting);
                finish();
            }
        });
        emailValidate.validate(otp, SecurityCenterPreferenceManager.get(this).getString("_registered", null), false);
    }

    /**
     * Runs on the worker thread for links that carry no code directly. It requests the link once
     * and parses whichever URL the response points to.
     */
    private void getOtp(String urlStr) {
        MPRLog.d(TAG, "getOtp() called with: urlStr = [" + urlStr + "]");
        HttpURLConnection connection = null;
        try {
            boolean redirect = false;
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();

            // getResponseCode() sends the request. HttpURLConnection follows redirects within one
            // protocol by default, so a 3xx is only seen here when the redirect crosses protocols.
            int responseCode = connection.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                MPRLog.d(TAG, "SecurityVerificationLinkActivity: getOtp: 1");

                // Only 302, 301 and 303 count as redirects. Any other non-200 code, such as 404,
                // falls to the else branch and parses the connection's own URL.
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                    MPRLog.d(TAG, "SecurityVerificationLinkActivity: getOtp: 2");
                    redirect = true;
                }
            }

            if (redirect) {
                MPRLog.d(TAG, "SecurityVerificationLinkActivity: getOtp: 3");
                final String redirectLink = connection.getHeaderField("Location");
                getShortUrlOtp(redirectLink);
            } else {
                // The connection follows a same-protocol redirect itself and ends on the full link.
                getShortUrlOtp(connection.getURL().toString());
            }

        } catch (Exception e) {
            MPRLog.e(TAG, "getOtp: " + e);
            e.printStackTrace();
            // If the host cannot be resolved after the connection object exists, the original link
            // text is parsed as is. With no otp segment in it, getShortUrlOtp simply finishes.
            if (e instanceof UnknownHostException && connection != null) {
                MPRLog.d(TAG, "SecurityVerificationLinkActivity: getOtp: 4");
                getShortUrlOtp(connection.getURL().toString());
            } else {
                showErrorOnMainThread(R.string.securitycenter_error_general);
            }
            SecurityCenterLogUtils.e(TAG, e.getLocalizedMessage());
        } finally {

            MPRLog.d(TAG, "SecurityVerificationLinkActivity: getOtp: 5");
            // getShortUrlOtp, including the blocking otp2 token call, runs inside the try block,
            // so the connection is released only after that work returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void getShortUrlOtp(String optStr) {
        MPRLog.d(TAG, "getShortUrlOtp() called with: optStr = [" + optStr + "]");
        final String otp = optStr.substring(optStr.lastIndexOf('/') + 1, optStr.length());

        // "otp2" must be tested first because any string containing "otp2" also contains "otp".
        if (optStr.contains("otp2")) {
            MPRLog.d(TAG, "SecurityVerificationLinkActivity: getShortUrlOtp: 1");
            // Stays on the calling worker thread because processOtp2 makes a blocking network
            // call.
            processOtp2(otp);
        } else if (optStr.contains("otp")) {
            MPRLog.d(TAG, "SecurityVerificationLinkActivity: getShortUrlOtp: 2");
            // processOtp builds a listener and starts validation from the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(otp)) {
                        MPRLog.d(TAG, "SecurityVerificationLinkActivity: getShortUrlOtp: 3");
                        finish();
                    } else {
                        MPRLog.d(TAG, "SecurityVerificationLinkActivity: getShortUrlOtp: 4");
                        processOtp(otp);
                    }
                }
            });
        } else {
            MPRLog.d(TAG, "SecurityVerificationLinkActivity: getShortUrlOtp: 5");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * Turns the token result into exactly one outcome: a password-reset error toast, or the lock
     * setup screen.
     */
    private void processOtp2(String receivedOtpFromServer) {
        MPRLog.d(TAG, "processOtp2() called with: receivedOtpFromServer = [" + receivedOtpFromServer + "]");
        // Runs synchronously on the current thread and returns null for an empty code, a non-200
        // response, a missing token or an I/O failure.
        String passwordResetSecondaryToken = getSecTokenUsingReceivedOtpAsync(receivedOtpFromServer);

        // showing error if token is empty
        if (TextUtils.isEmpty(passwordResetSecondaryToken)) {
            MPRLog.d(TAG, "SecurityVerificationLinkActivity: processOtp2: 1");
            showErrorOnMainThread(R.string.securitycenter_error_password_reset);
        } else {
            MPRLog.d(TAG, "SecurityVerificationLinkActivity: processOtp2: 2");
            startNextActivityWithSecTokenOnMainThread(passwordResetSecondaryToken);
        }
    }

    private void startNextActivityWithSecTokenOnMainThread(final String passwordResetSecondaryToken) {
        MPRLog.d(TAG, "startNextActivityWithSecTokenOnMainThread() called");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // deeplink is valid sending user to activity to set password

                Intent intent =
                        new Intent(SecurityVerificationLinkActivity.this, LockSetupActivity.class);
                // The extra keys are literal strings, so they must match the keys that
                // LockSetupActivity reads exactly.
                intent.putExtra("LockSetupActivity.EXTRA_LINK_TOKEN", passwordResetSecondaryToken);
                intent.putExtra("LockSetupActivity.EXTRA_MODE", LockSetupViewModel.Mode.PASSWORD_RESET.name());
                startActivity(intent);
                finish();
            }
        });
    }

    private String getSecTokenUsingReceivedOtpAsync(String receivedOtpFromServer) {
        MPRLog.d(TAG, "getSecTokenUsingReceivedOtpAsync() called with: receivedOtpFromServer = [" + receivedOtpFromServer + "]");

        // An empty code returns null at once, with no request made.
        if (TextUtils.isEmpty(receivedOtpFromServer)) {
            MPRLog.d(TAG, "SecurityVerificationLinkActivity: getSecTokenUsingReceivedOtpAsync: 1");
            return null;
        }

        String passwordResetSecondaryToken;

        try {
            MPRLog.d(TAG, "SecurityVerificationLinkActivity: getSecTokenUsingReceivedOtpAsync: 2");
            String primaryToken = SecurityCenterPreferenceManager.get(this).getString("_registered", null);
            Response<PasswordResetDeeplinkResponse> response =
                    SecurityCenterNetworkService.get().passwordResetDeeplinkValidityConfirmation(receivedOtpFromServer, primaryToken, false).execute();

            SecurityCenterLogUtils.d(TAG, "response code:" + response.code());
            // Only an exact 200 is accepted. Every other status, including other 2xx codes, yields
            // null.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                MPRLog.d(TAG, "SecurityVerificationLinkActivity: getSecTokenUsingReceivedOtpAsync: 3");
                passwordResetSecondaryToken = response.body().getSecToken();

                SecurityCenterLogUtils.d(TAG, "secToken received: " + !TextUtils.isEmpty(passwordResetSecondaryToken));

                if (TextUtils.isEmpty(passwordResetSecondaryToken)) {
                    MPRLog.d(TAG, "SecurityVerificationLinkActivity: getSecTokenUsingReceivedOtpAsync: 4");
                    return null;
                }
            } else {
                MPRLog.d(TAG, "SecurityVerificationLinkActivity: getSecTokenUsingReceivedOtpAsync: 5");
                return null;
            }
            return passwordResetSecondaryToken;
        } catch (IOException | NullPointerException e) {
            MPRLog.e(TAG, "getSecTokenUsingReceivedOtpAsync: " + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Safe to call from the worker thread or a listener callback. The toast and finish() always
     * run on the main thread, and the activity closes right after showing the message.
     */
    private void showErrorOnMainThread(final int stringRes) {
        MPRLog.d(TAG, "showErrorOnMainThread() called with: stringRes = [" + stringRes + "]");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SecurityVerificationLinkActivity.this, getString(stringRes), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public BehaviorType getLockScreenBehavior() {
        return BehaviorType.POSTPONE;
    }
}
