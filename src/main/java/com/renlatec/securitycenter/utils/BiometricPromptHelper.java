/*
 * Starts the androidx biometric prompt bound to a cipher from CryptoManager, and reports the
 * device's biometric status. showBiometricPrompt builds the prompt text and wraps the caller's
 * callback in a logging wrapper. That wrapper forwards the error, success and failure events
 * unchanged and runs on a UiThreadExecutor. Authentication begins only when a cipher is available,
 * and the boolean result tells the caller whether it began.
 */
package com.renlatec.securitycenter.utils;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.renlatec.common.threading.UiThreadExecutor;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.securitycenter.managers.CryptoManager;

import javax.crypto.Cipher;

/**
 * Helper for androidx {@link BiometricPrompt}
 */
public class BiometricPromptHelper {

    private static final String TAG = "BiometricPromptHelper";

    private static final String TEST_SALT = "1234567812345678";

    /**
     * Returns false without showing anything when no cipher is available; in that case the
     * caller's callback is never invoked.
     */
    public static boolean showBiometricPrompt(FragmentActivity activity, BiometricPrompt.AuthenticationCallback callback, CharSequence description,
                                              CharSequence negativeButtonText, CharSequence subtitle, CharSequence title) {

        // Set prompt
        BiometricPrompt.PromptInfo promptBuilder = new BiometricPrompt.PromptInfo.Builder()
                .setDescription(description)
                .setNegativeButtonText(negativeButtonText)
                .setSubtitle(subtitle)
                .setTitle(title)
                .build();

        //create our wrapper callback to add logs and send the callback to original caller
        BiometricCallbackWrapper wrapper = new BiometricCallbackWrapper(callback);

        //start fingerprint prompt
        BiometricPrompt biometricPrompt = new BiometricPrompt(activity, new UiThreadExecutor(), wrapper);
        Cipher cipher = CryptoManager.instance().getCurrentBiometricCipher();

        if (cipher != null) {
            // Binding the cipher in a CryptoObject makes a successful result carry that cipher,
            // unlocked for use by the caller's success handler.
            biometricPrompt.authenticate(promptBuilder, new BiometricPrompt.CryptoObject(cipher));
            return true;
        }

        return false;
    }

    /**
     * @return biometric reader status
     */
    public static int canAuthenticate() {
        BiometricManager biometricManager = BiometricManager.from(AppContext.get());
        // Returns a BiometricManager status code such as BIOMETRIC_SUCCESS, which callers compare
        // against those constants.
        return biometricManager.canAuthenticate();
    }

    private static class BiometricCallbackWrapper extends BiometricPrompt.AuthenticationCallback {

        private static final String TAG = "BiometricCallbackWrapper";
        BiometricPrompt.AuthenticationCallback mWrappedCallback;

        public BiometricCallbackWrapper(BiometricPrompt.AuthenticationCallback callback) {

            mWrappedCallback = callback;
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // Every event is logged before it is passed on, so the caller still sees exactly the
            // arguments the prompt produced.
            MPRLog.d(TAG, "onAuthenticationError() called with: errorCode = [" + errorCode + "], errString = [" + errString + "]");
            //call original callback
            mWrappedCallback.onAuthenticationError(errorCode, errString);
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            MPRLog.d(TAG, "onAuthenticationSucceeded() called with: result = [" + result + "]");
            mWrappedCallback.onAuthenticationSucceeded(result);
        }

        @Override
        public void onAuthenticationFailed() {
            MPRLog.d(TAG, "onAuthenticationFailed() called");
            mWrappedCallback.onAuthenticationFailed();
        }

    }
}
